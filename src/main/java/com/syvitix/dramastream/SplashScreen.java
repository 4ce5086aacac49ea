/*
 * Checks which of two servers answers and then opens the main screen with the working one. A
 * delayed Handler post starts a worker thread three seconds after onCreate. The thread asks the
 * first server and, if it does not answer with status 200 or the request throws, asks the second,
 * posting status text to the UI thread at each step. runUI stores the chosen base URL in
 * Constant.DOMAIN_MAIN and opens MainActivity, adding a detail URL when onResume found a "post"
 * query parameter in the launch URI. When both requests throw, ErrorActivity opens instead.
 */
package com.syvitix.dramastream;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SplashScreen extends AppCompatActivity {
    /**
     * Progress label; worker-thread code changes it only through runOnUiThread.
     */
    TextView status;
    /**
     * A single space means no deep link was read; onResume can replace it with the "post"
     * parameter or with null.
     */
    String postId=" ";
    Document doc;
    /**
     * Kept as a field so onDestroy can remove the delayed start it posted.
     */
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        status = findViewById(R.id.loading);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Thread downloadThread = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker thread may not touch views, so each text change is posted to
                        // the UI thread.
                        status.setText("Connecting Server 1...");
                    }
                });
                try {
                    // Blocks the worker thread for up to 6000 ms per request, with a fixed browser
                    // user-agent. By default Jsoup throws an IOException for failed connections
                    // and error statuses, which sends those cases to the outer catch.
                    Connection.Response response = Jsoup.connect(Constant.DOMAIN_ONE_URL)
                            .userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.21 (KHTML, like Gecko) Chrome/19.0.1042.0 Safari/535.21")
                            .timeout(6000)
                            .execute();
                    int statusCode = response.statusCode();
                    Log.i("Status", String.valueOf(statusCode));
                    // Any status other than 200 falls back to the second server with the same
                    // request settings.
                    if (statusCode != 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                status.setText("Unable to connect server 1");
                                status.setText("Connecting Server 2...");
                            }
                        });
                        try {
                            Connection.Response response2 = Jsoup.connect(Constant.DOMAIN_TWO_URL)
                                    .userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.21 (KHTML, like Gecko) Chrome/19.0.1042.0 Safari/535.21")
                                    .timeout(6000)
                                    .execute();
                            int statusCode2 = response2.statusCode();
                            Log.i("Status", String.valueOf(statusCode2));
                            // On success runUI is posted to the UI thread, where it posts its own
                            // work again before opening MainActivity.
                            if (statusCode2 == 200) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runUI(Constant.DOMAIN_TWO_URL);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        status.setText("Unable to connect server 2");
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // runUI posts its work through runOnUiThread, so it can be called directly
                        // from this worker thread.
                        runUI(Constant.DOMAIN_ONE_URL);
                    }
                } catch (IOException e) {
                    // Exception path for the first server: same fallback to the second server as
                    // the non-200 branch.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            status.setText("Unable to connect server 1");
                            status.setText("Connecting Server 2...");
                        }
                    });
                    e.printStackTrace();
                    try {
                        Connection.Response response2 = Jsoup.connect(Constant.DOMAIN_TWO_URL)
                                .userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.21 (KHTML, like Gecko) Chrome/19.0.1042.0 Safari/535.21")
                                .timeout(6000)
                                .execute();
                        int statusCode2 = response2.statusCode();
                        Log.i("Status", String.valueOf(statusCode2));
                        if (statusCode2 == 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    runUI(Constant.DOMAIN_TWO_URL);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    status.setText("Unable to connect server 2");
                                }
                            });
                        }
                    } catch (IOException e3) {
                        // Both servers failed with exceptions: show the message, then open
                        // ErrorActivity and finish so the splash is not left on the back stack.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                status.setText("Unable to connect server 2");
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(SplashScreen.this, ErrorActivity.class);
                                startActivity(i);
                                finish();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }
        };
        // Created on the main thread, so the posted runnable runs there. The 3000 ms delay keeps
        // the splash visible, and onResume has read postId before the thread starts. Leaving
        // the splash before then cancels the check (onDestroy).
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A Thread can be started only once; this runnable runs once per onCreate, so it
                // starts each thread once.
                downloadThread.start();
            }
        }, 3000);
    }
    /**
     * Labels the result by comparing with DOMAIN_ONE_URL, so any other URL is reported as server
     * 2. It then publishes the URL through the static Constant.DOMAIN_MAIN for the screens that
     * follow and opens MainActivity.
     */
    private void runUI(String domainUrl){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (domainUrl.equals(Constant.DOMAIN_ONE_URL))
                {
                    status.setText("Connected Server 1");
                }else {
                    status.setText("Connected Server 2");
                }
                Constant.DOMAIN_MAIN=domainUrl;
                Log.i("domain connected",Constant.DOMAIN_MAIN);
                Intent i=new Intent(SplashScreen.this, MainActivity.class);
                // Skips the extra when no link was read (" ") or the link had no "post" parameter
                // (null). With postId "123" the extra becomes DOMAIN_MAIN + "/drama-detail/123".
                if (postId != null && !postId.equals(" ")){
                    i.putExtra("url",Constant.DOMAIN_MAIN+"/drama-detail/"+postId);
                }
                startActivity(i);
                // Finishing removes the splash so Back from MainActivity does not return here.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent appLinkIntent = getIntent();
        // Reads the deep-link URI that launched the activity; getQueryParameter returns null when
        // "post" is absent.
        if (appLinkIntent!=null && appLinkIntent.getData()!=null){
            Uri appLinkData = appLinkIntent.getData();
            postId = appLinkData.getQueryParameter("post");
        }
        // Gives DOMAIN_MAIN a value before the server check has finished.
        if (Constant.DOMAIN_MAIN.equals(""))
            Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
    }

    @Override
    protected void onDestroy() {
        // Passing null clears every callback and message on this handler, which here is only the
        // pending thread start.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
