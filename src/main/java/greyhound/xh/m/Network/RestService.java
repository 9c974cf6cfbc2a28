package greyhound.xh.m.Network;

import android.os.Handler;
import android.os.Looper;

import greyhound.xh.m.Application.App;
import greyhound.xh.m.Interfaces.RestInterface;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend's endpoints, on the app's main URL, with replies parsed by Gson and answered on the
 * main thread.
 */
public class RestService {

    private static RestInterface apiService;

    public static RestInterface getApiService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(App.getMainUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(RestInterface.class);
        }
        return apiService;
    }
}
