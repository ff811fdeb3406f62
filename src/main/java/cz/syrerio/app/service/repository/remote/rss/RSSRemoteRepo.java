package cz.syrerio.app.service.repository.remote.rss;

import cz.syrerio.app.service.model.rss.RSSFeed;
import cz.syrerio.app.service.repository.remote.ApiClient;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Loads RSS feeds (SimpleXML into {@link RSSFeed}).
 */
public class RSSRemoteRepo {

    /**
     * @param baseUrl feed URL up to its last '/', inclusive
     * @param path    the rest of the feed URL; may hold a query string
     * @return cold Observable of the parsed feed
     */
    public Observable<RSSFeed> getRSSFeed(String baseUrl, String path) {
        return ApiClient.getXmlClient(baseUrl).create(Api.class).getRSSFeed(path);
    }

    interface Api {
        @GET
        Observable<RSSFeed> getRSSFeed(@Url String url);
    }
}
