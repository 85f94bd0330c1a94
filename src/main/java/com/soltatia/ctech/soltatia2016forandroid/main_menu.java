/*
 * Home screen that shows kernel and build details, loads a banner and an interstitial ad, and
 * opens MainActivity from the scan button, showing the interstitial first when one has loaded. The
 * options menu opens one of two dialogs. The log dialog shows or clears the "ScanDate" history
 * that MainActivity writes to the "j" preferences. The info dialog's text is rebuilt every 400 ms
 * by buildSystemInfo. infoTimer lives from the info dialog's creation until that dialog is
 * dismissed or the activity is destroyed.
 */
package com.soltatia.ctech.soltatia2016forandroid;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class main_menu extends AppCompatActivity {

    Button scanButton;
    Timer infoTimer;
    private InterstitialAd interstitialAd;
    boolean adShown = false;
    AdRequest adRequest;

    /**
     * Static and given a Context, so the info timer can call it with the application context.
     * Shifting availMem right by 10 and by 20 gives KiB and MiB: 1073741824 bytes prints as
     * 1048576k and 1024M. The /proc/meminfo text from cat is appended after a blank line; if this
     * block throws, results stays null and string concatenation appends the text "null".
     */
    public static String buildSystemInfo(Context context){
        StringBuffer sb = new StringBuffer();
        ActivityManager tActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        tActivityManager.getMemoryInfo( minfo );
        String results=null;
        sb.append("\n" + "Total Available Memory :").append( (minfo.availMem>>10) + "k")
                .append("\n" + "Total Available Memory :").append((minfo.availMem>>20) + "M")
                .append("\n" + "In low memory situation:" ).append(minfo.lowMemory);
        try{
            CommandExecutor executor = new CommandExecutor();
            String[] command = {"/system/bin/cat", "/proc/meminfo"};
            String working_dir = "/system/bin/";
            results = executor.execute(command, working_dir);
        }catch (Exception ex){
            Log.i("fetch_process_info", "ex=" + ex.toString());
        }
        sb.append("\n\n" + results);
        return sb.toString();

    }

    /**
     * Reads the same "j" store that MainActivity writes; a missing key gives "".
     */
    private String readPref(String key) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Stores "" rather than removing the key, which matches readPref's default, and commit writes
     * it before the dialog closes.
     */
    private void clearPref(String key) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(key, "");
        e.commit();
    }

    /**
     * Shows the ScanDate history as it stands when the dialog opens; the text is not refreshed
     * while the dialog stays open.
     */
    void showLogDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.alertdialog_custom_view, null);
        dialogBuilder.setView(mView);
        final AlertDialog dialog = dialogBuilder.create();
        // OK Button
        final Button btOK = (Button) mView.findViewById(R.id.b);
        final Button btCLR = (Button) mView.findViewById(R.id.dialog_clear_btn);
        final TextView log = (TextView) mView.findViewById(R.id.info_dialog_tv);
        // Lets a history longer than the view scroll inside the TextView.
        log.setMovementMethod(new ScrollingMovementMethod());
        log.setText(readPref("ScanDate"));

        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btCLR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next showLogDialog then shows an empty log until MainActivity appends again.
                clearPref("ScanDate");
                Toast.makeText(getApplicationContext(), "All Logs Cleaned.", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The header is built once as HTML. Each timer tick re-parses it and appends a fresh
     * buildSystemInfo result, so every 400 ms a new cat process is started and read to its end on
     * the UI thread.
     */
    void showInfoDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.info_dialog, null);
        dialogBuilder.setView(mView);
        final AlertDialog dialog = dialogBuilder.create();
        // Back Button
        final Button btBack = (Button) mView.findViewById(R.id.info_dialog_back_btn);
        final TextView infoView = (TextView) mView.findViewById(R.id.info_dialog_tv);
        infoView.setMovementMethod(new ScrollingMovementMethod());
        final String infoText = ("<b>" + getString(R.string.app_name_dialog) + "</b><p>" + getString(R.string.cg) + "</p>\n" +
                getString(R.string.licensed) + "<p></p><u>===System Information===</u><p></p><p></p>"
        );


        //refresh the system info every 400 milliseconds

        infoTimer = new Timer();
        // Each call replaces the field, and the dismiss listener and onDestroy both cancel
        // whatever timer the field holds at that time.
        infoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // TextUtils.concat keeps the header's bold and underline spans.
                        infoView.setText(TextUtils.concat(Html.fromHtml(infoText), buildSystemInfo(getApplicationContext())));
                    }
                });
            }
        }, 400, 400);
        // Both the Back button and the system back key cancel the dialog, which also dismisses it,
        // so this listener stops the timer in either case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                infoTimer.cancel();
            }
        });

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        // Interstitial Ads Code
        // Create an ad.
        interstitialAd = new InterstitialAd(this);

        // Set the adUnitId (defined in values/strings.xml)
        interstitialAd.setAdUnitId(getString(R.string.interstitial));

        // Create ad request
        adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        //set AdListener for interstitial ad
        interstitialAd.setAdListener(new AdListener() {
            // These empty callbacks stay in place until the scan button replaces the listener.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });


        // Banner Ads Code
        // Get the ad view from the resources and display ad
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());


        // On Android, os.version reports the Linux kernel version, not the release name.
        TextView textView1 = (TextView) findViewById(R.id.textView_OsVersion);
        String osVersion = "OS Version: ";
        osVersion = osVersion + System.getProperty("os.version");
        textView1.setText(osVersion);

        TextView textView2 = (TextView) findViewById(R.id.textView_Sdk);
        String sdkVersion = "SDk Version: ";
        // Build.VERSION.SDK holds the API level as a string.
        sdkVersion = sdkVersion + android.os.Build.VERSION.SDK;
        textView2.setText(sdkVersion);

        TextView textView3 = (TextView) findViewById(R.id.textView_Device);
        String deviceName = "Device Name: ";
        deviceName = deviceName + android.os.Build.DEVICE;
        textView3.setText(deviceName);

        TextView textView4 = (TextView) findViewById(R.id.textView_Model);
        String deviceModel = "Device Model: ";
        deviceModel = deviceModel + android.os.Build.MODEL;
        textView4.setText(deviceModel);

        TextView textView5 = (TextView) findViewById(R.id.textView_Product);
        String product = "Product: ";
        product = product + android.os.Build.PRODUCT;
        textView5.setText(product);

        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created up front and final, so the ad listener below can start the same Intent
                // later.
                final Intent scanAllIntent = new Intent(getApplicationContext(), MainActivity.class);

                // The interstitial is shown only once it has loaded; otherwise the scan screen
                // opens at once. After show, the listener is replaced so that MainActivity starts
                // only when the user closes the ad.
                if (!adShown && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    //ad show code
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            //activity + ad code
                            startActivity(scanAllIntent);
                        }
                    });

                } else {
                    //Start activity
                    startActivity(scanAllIntent);
                }

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_options_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Ids not matched here fall through to the superclass handler.
        switch (id) {
            case R.id.history_log_dialog:
                showLogDialog();
                return true;

            case R.id.info_dialog:
                showInfoDialog();
                return true;


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // infoTimer exists only after the info dialog has been opened, hence the null check;
        // cancelling it stops ticks from writing to a dialog of a destroyed activity.
        if (infoTimer != null) {
            infoTimer.cancel();
        }
        super.onDestroy();
    }
}
