/*
 * Static factory that hands out a new Api object on every call and caches none, so each caller
 * owns its instance and may keep or drop it.
 */
package com.belvalin.api;

/**
 * Creates the server Api objects. Each call gives a new one: ArticleApi keeps per-list state
 * (local-city and video modes).
 */
public final class ApiFactory {

    /**
     * Private constructor: the class only holds static methods.
     */
    private ApiFactory() {
    }

    public static ArticleApi createArticleApi() {
        return new ArticleApi();
    }

    public static ArticleReactionApi createArticleReactionApi() {
        return new ArticleReactionApi();
    }

    public static AutoUpdateApi createAutoUpdateApi() {
        // AutoUpdateApi keeps its parser and client in static fields too.
        return new AutoUpdateApi();
    }

    public static CategoryApi createCategoryApi() {
        // CategoryApi keeps its parser and ApiClient in static fields, so the instances made here
        // share them and hold no per-call state.
        return new CategoryApi();
    }

    public static CategoryApi2 createCategoryApi2() {
        return new CategoryApi2();
    }

    public static CommentApi createCommentApi() {
        return new CommentApi();
    }

    public static FavoriteApi createFavoriteApi() {
        return new FavoriteApi();
    }

    public static FeedbackApi createFeedbackApi() {
        return new FeedbackApi();
    }

    public static HeadlineApi createHeadlineApi() {
        return new HeadlineApi();
    }

    public static LocationApi createLocationApi() {
        return new LocationApi();
    }

    public static MediaApi createMediaApi() {
        return new MediaApi();
    }

    public static StatisticsApi createStatisticsApi() {
        return new StatisticsApi();
    }

    public static UserApi createUserApi() {
        return new UserApi();
    }
}
