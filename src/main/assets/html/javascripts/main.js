/*
 * Draws the article of the quick view from what HtmlBuilder writes into the page before this
 * script: CONFIG (imgLoadType and gifLoadType ORIGIN|THUMB|NONE, fontSize s|m|l|xl,
 * networkAvailable, autoPlayVideo, did...), hasData and data (the article JSON of the server:
 * title, source, published_at, content HTML, top_images, related_images, video_source,
 * local_video). Images are fetched by the app (bridge loadImage answers {path}) and shown from its
 * cache. NDB holds what the app calls on the page.
 */
(function () {
    var config = window.CONFIG || {};
    var article = window.data || {};
    var header = document.querySelector('header');
    var content = document.querySelector('article');
    var images = [];

    function call(method, args, callback) {
        if (window.JSBridge) {
            JSBridge.call(method, args, callback);
        }
    }

    function element(tag, className, text) {
        var node = document.createElement(tag);
        if (className) {
            node.className = className;
        }
        if (text) {
            node.textContent = text;
        }
        return node;
    }

    function two(n) {
        return (n < 10 ? '0' : '') + n;
    }

    function formatTime(value) {
        if (value === undefined || value === null || value === '') {
            return '';
        }
        var number = Number(value);
        var date = isNaN(number) ? new Date(value) : new Date(number < 1e12 ? number * 1000 : number);
        if (isNaN(date.getTime())) {
            return String(value);
        }
        return date.getFullYear() + '-' + two(date.getMonth() + 1) + '-' + two(date.getDate())
            + ' ' + two(date.getHours()) + ':' + two(date.getMinutes());
    }

    /* The images the app's gallery shows, in its order. */
    function galleryList() {
        var related = article.related_images || [];
        return related.length ? related : (article.top_images || []);
    }

    function findEntry(url) {
        var all = (article.related_images || []).concat(article.top_images || []);
        for (var i = 0; i < all.length; i++) {
            if (all[i] && (all[i].origin === url || all[i].thumb === url)) {
                return all[i];
            }
        }
        return null;
    }

    function galleryPosition(image) {
        var list = galleryList();
        for (var i = 0; i < list.length; i++) {
            if (list[i] && list[i].origin === image.origin) {
                return i;
            }
        }
        return images.indexOf(image);
    }

    function loadType(image) {
        return (image.gif ? config.gifLoadType : config.imgLoadType) || 'ORIGIN';
    }

    /* Asks the app for one file of the image; state is what the image shows once it is there. */
    function load(image, url, state) {
        image.state = 'loading';
        image.node.className = 'nd-img loading';
        call('loadImage', {url: url}, function (result) {
            if (result && result.path) {
                image.node.src = result.path;
                image.state = state;
                image.node.className = 'nd-img ' + state;
            } else {
                image.state = 'failed';
                image.node.className = 'nd-img failed';
            }
        });
    }

    function show(image) {
        var type = loadType(image);
        if (type === 'NONE') {
            image.state = 'none';
            image.node.className = 'nd-img none';
        } else if (type === 'THUMB' && image.thumb) {
            load(image, image.thumb, 'thumb');
        } else {
            load(image, image.origin, 'origin');
        }
    }

    function onImageTap(image) {
        if (image.state === 'origin') {
            call('showImageGallery', {pos: galleryPosition(image)});
        } else if (image.state === 'thumb' || image.state === 'none') {
            call('clickThumbImage', {type: image.gif ? 'gif' : 'jpg', old: image.state});
            load(image, image.origin, 'origin');
        } else if (image.state === 'failed') {
            show(image);
        }
    }

    function actionBar(image) {
        var bar = element('div', 'nd-img-actions');
        var save = element('span', 'nd-img-save', '\u2913');
        var share = element('span', 'nd-img-share', '\u27a6');
        save.onclick = function () {
            call('downloadImage', {imageUrl: image.origin});
        };
        share.onclick = function () {
            call('shareImage', {imageUrl: image.origin});
        };
        bar.appendChild(save);
        bar.appendChild(share);
        return bar;
    }

    /* Takes over one <img> of the content (or a new one) for the url. */
    function addImage(node, url) {
        var entry = findEntry(url);
        var image = {
            node: node,
            origin: entry && entry.origin ? entry.origin : url,
            thumb: entry && entry.thumb ? entry.thumb : '',
            gif: /^gif$/i.test(entry && entry.type || '') || /\.gif(\?|$)/i.test(url),
            state: ''
        };
        node.removeAttribute('src');
        node.onclick = function () {
            onImageTap(image);
        };
        images.push(image);
        if (node.parentNode) {
            node.parentNode.insertBefore(actionBar(image), node.nextSibling);
        }
        show(image);
        return image;
    }

    function drawHeader() {
        header.appendChild(element('h1', 'nd-title', article.title || ''));
        var meta = element('div', 'nd-meta');
        meta.appendChild(element('span', 'nd-source', article.source || ''));
        meta.appendChild(element('span', 'nd-time', formatTime(article.published_at)));
        header.appendChild(meta);
    }

    function youtubeId() {
        var video = article.video_source || {};
        if (video.youtube_id) {
            return video.youtube_id;
        }
        return video.youtube_video_ids && video.youtube_video_ids.length ? video.youtube_video_ids[0] : '';
    }

    function drawVideo() {
        if (article.local_video) {
            var player = element('video', 'nd-video');
            player.src = article.local_video;
            player.controls = true;
            player.autoplay = !!config.autoPlayVideo;
            content.appendChild(player);
            return true;
        }
        var id = youtubeId();
        if (!id) {
            return false;
        }
        var box = element('div', 'nd-video');
        var covers = (article.video_source || {}).youtube_video_covers || article.top_images || [];
        if (covers.length && covers[0].origin) {
            var cover = element('img', 'nd-img');
            box.appendChild(cover);
            load({node: cover}, covers[0].thumb || covers[0].origin, 'origin');
        }
        var play = element('div', 'nd-play', '\u25b6');
        box.onclick = function () {
            call('playYoutube', {id: id});
        };
        box.appendChild(play);
        content.appendChild(box);
        return true;
    }

    function drawKeywords() {
        var words = article.keywords || [];
        if (!words.length) {
            return;
        }
        var list = element('div', 'nd-keywords');
        words.forEach(function (word) {
            var tag = element('span', 'nd-keyword', word);
            tag.onclick = function () {
                call('searchKeyword', {keyword: word});
            };
            list.appendChild(tag);
        });
        content.appendChild(list);
    }

    function drawFailed() {
        var box = element('div', 'nd-failed');
        box.appendChild(element('div', 'nd-failed-icon', '\u27f3'));
        box.appendChild(element('div', 'nd-failed-text',
            config.networkAvailable === false ? 'No network. Tap to reload.' : 'Tap to reload.'));
        box.onclick = function () {
            call('reload');
        };
        content.appendChild(box);
    }

    function drawArticle() {
        drawHeader();
        if (drawVideo()) {
            call('trackLog', {id: article.id || '', gaid: config.did || ''});
        }
        var text = element('div', 'nd-content');
        text.innerHTML = article.content || '';
        content.appendChild(text);
        var nodes = text.getElementsByTagName('img');
        var found = [];
        for (var i = 0; i < nodes.length; i++) {
            found.push(nodes[i]);
        }
        found.forEach(function (node) {
            var url = node.getAttribute('data-src') || node.getAttribute('src');
            if (url) {
                addImage(node, url);
            }
        });
        if (!found.length && !youtubeId() && !article.local_video) {
            (article.top_images || []).forEach(function (entry) {
                if (entry && entry.origin) {
                    var node = element('img', 'nd-img');
                    text.appendChild(node);
                    addImage(node, entry.origin);
                }
            });
        }
        drawKeywords();
    }

    function setFontSize(size) {
        document.body.className = 'font-' + (size || 'm');
    }

    window.NDB = {
        /* The reader chose to load large images: every image not yet in full is loaded in full. */
        updateImgLoadType: function () {
            config.imgLoadType = 'ORIGIN';
            images.forEach(function (image) {
                if (!image.gif && image.state !== 'origin' && image.state !== 'loading') {
                    show(image);
                }
            });
        },
        /* The reader chose to play GIFs: every GIF not yet in full is loaded in full. */
        updateGifLoadType: function () {
            config.gifLoadType = 'ORIGIN';
            images.forEach(function (image) {
                if (image.gif && image.state !== 'origin' && image.state !== 'loading') {
                    show(image);
                }
            });
        },
        setFontSize: setFontSize
    };

    setFontSize(config.fontSize);
    if (window.hasData) {
        drawArticle();
    } else {
        drawFailed();
    }
    call('webviewPageDone');
})();
