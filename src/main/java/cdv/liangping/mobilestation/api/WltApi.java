/*
 * Client for a single news-host endpoint. getWltApi lazily creates one shared instance, whose
 * constructor builds a Retrofit adapter with discarded logging. GetCurrentEvent passes its
 * arguments to the generated Server proxy, which gives the parsed ShiXunResult to the callback.
 */
package cdv.liangping.mobilestation.api;

import cdv.liangping.mobilestation.data.ShiXunResult;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public class WltApi {

    private static WltApi wltApi;
    private Server wltServer;

    public static WltApi getWltApi() {
        if (wltApi == null) {
            wltApi = new WltApi();
        }
        return wltApi;
    }

    public WltApi() {

        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint("http://news-api.example");
        builder.setLogLevel(RestAdapter.LogLevel.FULL);
        builder.setLog(new RestAdapter.Log() {
            @Override
            public void log(String message) {
            }
        });

        wltServer = builder.build().create(Server.class);
    }

    /**
     * start and length are added as query parameters after the r=mobile/shixu parameter already in
     * the path.
     */
    public void GetCurrentEvent(int start, int length,  Callback<ShiXunResult> cb) {
    	wltServer.GetCurrentEvent(start, length, cb);
    }
    
    public interface Server {
    	//实训首页
   	 	@GET("/cms/index.php?r=mobile/shixu")
        void GetCurrentEvent(
                @Query("start") int start,
                @Query("length") int length,
                Callback<ShiXunResult> cb
        );
    }
}
