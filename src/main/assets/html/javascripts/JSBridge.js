/*
 * Page side of the app's JS bridge (the native side is com.jsbridge.core).
 *
 *   JSBridge.call(method, args, callback)  calls the public method name(JSONObject, JsCallback)
 *                                          of the page's native bridge; callback(result) gets
 *                                          its answer (a JSON object), if it answers.
 *   JSBridge.<method>(args, callback)      the same, for each method the native bridge has.
 *   JSBridge.onResult(id, result)          how the app delivers an answer.
 *
 * A call is sent as prompt("jsbridge:" + JSON {method, args, id}). The script may be loaded by the
 * page and injected again by the app: it sets itself up once.
 */
(function () {
    if (window.JSBridge) {
        return;
    }
    var PREFIX = 'jsbridge:';
    var callbacks = {};
    var nextId = 1;

    function send(method, args, id) {
        return prompt(PREFIX + JSON.stringify({method: method, args: args || {}, id: id || 0}));
    }

    var bridge = {
        call: function (method, args, callback) {
            if (typeof args === 'function') {
                callback = args;
                args = null;
            }
            var id = 0;
            if (typeof callback === 'function') {
                id = nextId++;
                callbacks[id] = callback;
            }
            send(method, args, id);
        },
        onResult: function (id, result) {
            var callback = callbacks[id];
            if (callback) {
                delete callbacks[id];
                callback(result || {});
            }
        }
    };
    window.JSBridge = bridge;

    var names = [];
    try {
        names = JSON.parse(send('__ready__') || '[]');
    } catch (e) {
        names = [];
    }
    names.forEach(function (name) {
        if (!bridge[name]) {
            bridge[name] = function (args, callback) {
                bridge.call(name, args, callback);
            };
        }
    });
})();
