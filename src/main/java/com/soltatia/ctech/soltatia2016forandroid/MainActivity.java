/*
 * Screen that, once created, loads a banner ad, redisplays RAM figures from ActivityManager every
 * 400 ms, and runs a timed scan that fills three arc gauges in turn. Both timers post their work
 * through runOnUiThread, because views may only be touched on the UI thread. The scan timer adds a
 * random step to the shared progressCount on each tick and maps counter ranges onto the arcs. On
 * its first tick it calls PackageManager's freeStorage by reflection. Start and completion lines
 * are appended to the "ScanDate" entry in the "j" preferences, which main_menu shows and clears,
 * and onDestroy cancels both timers.
 */
package com.soltatia.ctech.soltatia2016forandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    TextView memoryTextView;
    ProgressBar systemProgress,
                bootProgress,
                fileSystemProgress;
    ImageView systemOkImage,
              bootOkImage,
              fileOkImage;
    ArcProgress scanArc, scanArc1, scanArc2;
    Random random = new Random();
    /**
     * Shared scan counter: 0 to 100 drives the first arc, 102 to 201 the second, 202 to 300 the
     * third, and from 302 the scan completes.
     */
    private int progressCount = 0;
    private int stepValue = 1;
    private Timer scanTimer;
    /**
     * Set only when a method named freeStorage was found and its invoke call returned without
     * throwing.
     */
    public boolean storageFreed = false;
    boolean unusedFlag = false;

    Calendar calendar = Calendar.getInstance();
    /**
     * Gives year.month.day hour:minute:second with 24-hour hours for both log lines.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");


    /**
     * Returns "" for a missing key, so prefChange can concatenate the history without a null
     * check.
     */
    private String readPref(String key) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Prepends the existing ScanDate log, so new entries go at the end, one per line. The value is
     * always written under the given key, but the history is always taken from "ScanDate". On the
     * first write, the stored "" leaves a leading newline.
     */
    private void prefChange(String key, String value) {
        value = readPref("ScanDate") + "\n" + value;
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(key, value);
        e.commit();
    }


    /**
     * Logs the start time before scheduling, so it precedes the completion line; the timer first
     * fires after 100 ms, then every 300 ms.
     */
    private void StartTimerTask() {
        //insert date before starting a scan
        prefChange("ScanDate", getString(R.string.StartTime, dateFormat.format(new Date())));
        Toast.makeText(getApplicationContext(), getString(R.string.SAR), Toast.LENGTH_LONG).show();
        scanTimer = new Timer();
        scanTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag limits freeStorage to the first tick of a scan; it is cleared
                        // again at completion.
                        if(!freeStorageDone) {
                            tryFreeStorage();
                            freeStorageDone = true;
                        }

                        // nextInt(4) yields 0 to 3, averaging 1.5, so reaching 302 takes about 200
                        // ticks, roughly a minute at 300 ms each.
                        progressCount=progressCount + random.nextInt(4);
                        if(progressCount < 101) {
                            scanArc.setProgress(progressCount);
                        }else if(progressCount < 202 && progressCount > 101){
                            scanArc.setProgress(100);
                            scanArc.setBottomText("Completed");
                            // Halving maps 102..201 onto 51..100, so the second arc starts out
                            // about half full.
                            scanArc1.setProgress(progressCount/2);
                        }else if(progressCount < 301 && progressCount > 201){
                            scanArc1.setProgress(100);
                            scanArc1.setBottomText("Completed");
                            // Integer division by three maps 202..300 onto 67..100.
                            scanArc2.setProgress(progressCount/3);
                        }else if(progressCount > 301) {
                            scanArc2.setBottomText("Completed");
                            Toast.makeText(getApplicationContext(), getString(R.string.complate), Toast.LENGTH_LONG).show();
                            // Cancelling stops further ticks, and the counter is reset to 100 so
                            // all three arcs show full.
                            scanTimer.cancel();
                            progressCount=100;
                            scanArc.setProgress(progressCount);
                            scanArc1.setProgress(progressCount);
                            scanArc2.setProgress(progressCount);
                            freeStorageDone = false;
                            //Complate date
                            prefChange("ScanDate", getString(R.string.ComplateTime, dateFormat.format(new Date())));
                        }
                    }
                });

            }

        }, 100, 300);
    }


    /**
     * Sizes from ActivityManager.MemoryInfo; the MB fields come from long division, so they hold
     * whole megabytes, and the GB fields divide those by 1024.
     */
    double totalMemMb;
    double availMemMb;
    double usedMemMb;
    double totalMemGb;
    double availMemGb;
    double usedMemGb;

    StringBuilder memoryInfo= new StringBuilder();
    private void currentMemoryData(){

        // A fresh builder on each refresh keeps the text from growing by three lines every 400 ms.
        memoryInfo = new StringBuilder();
        //Getting the ActivityManager to fetch the info about the memory/RAM
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        //Creating a new memory_info object which will contain the data about memory
        ActivityManager.MemoryInfo memory_info = new ActivityManager.MemoryInfo();

        //Storing memory_info data into above object
        activityManager.getMemoryInfo(memory_info);

        //Transfering total memory in MB

        totalMemMb = memory_info.totalMem / (1024L * 1024L);
        // Example: a totalMem of 3221225472 bytes gives 3072 MB and 3.0 GB, which decimalFormat
        // prints as "3".
        totalMemGb = totalMemMb/1024;
        // to store total memory in StringBuilder
        memoryInfo.append("\n Total Memory: "+ decimalFormat.format(totalMemGb) +" GB / "+ decimalFormat.format(totalMemMb) +" MB");

        // transfering used memory in MB
        usedMemMb = (memory_info.totalMem - memory_info.availMem) / (1024L * 1024L);
        usedMemGb = usedMemMb/1024;
        // converting memory to String and appending it to StringBuilder Object
        memoryInfo.append("\n Used Memory: " + decimalFormat.format(usedMemGb) +" GB / "+ decimalFormat.format(usedMemMb) +" MB");

        // transfering available memory in MB
        availMemMb = memory_info.availMem / (1024L * 1024L);
        availMemGb = availMemMb/1024;
        // converting memory to String and appending it to StringBuilder Object
        memoryInfo.append("\n Available Memory: " + decimalFormat.format(availMemGb) +" GB / "+ decimalFormat.format(availMemMb) +" MB");
        memoryTextView.setText(memoryInfo);
    }
    /**
     * Initialized during construction, before any timer tick can call currentMemoryData; "#.###"
     * prints at most three decimals and drops trailing zeros.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.###");

    /**
     * Looks up freeStorage among the declared methods of the PackageManager's runtime class and
     * invokes the first match with (0L, null). The loop stops after that match, and any exception,
     * such as a wrong signature or a refused access, is swallowed, which leaves storageFreed
     * false.
     */
    void tryFreeStorage() {
        try {
            PackageManager pm = getPackageManager();
            Method[] methods = pm.getClass().getDeclaredMethods();
            for (Method m : methods) {
                if (m.getName().equals("freeStorage")) {
                    m.invoke(pm, 0L, null);
                    storageFreed = true;
                    break;
                }
            }

        } catch (Exception e) {
        }
    }




    //Timer for update memory data
    boolean freeStorageDone = false;
    /**
     * The first refresh comes 400 ms after start, so the memory text keeps its layout value until
     * then.
     */
    Timer memoryTimer;
    /**
     * Refreshes memory figures every 400 ms on the UI thread, until onDestroy cancels the timer.
     */
    void startMemoryRefresh(){
        memoryTimer = new Timer();
        memoryTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentMemoryData();


                    }
                });
            }
        },400,400);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Banner Ads Code
        // Get the ad view from the resources and display ad
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // Assigned before startMemoryRefresh, so the first tick has a view to write to.
        memoryTextView = (TextView) findViewById(R.id.textView_test);
        startMemoryRefresh();



        systemProgress = (ProgressBar) findViewById(R.id.progressBar_system);
        bootProgress = (ProgressBar) findViewById(R.id.progressBar_boot);
        fileSystemProgress = (ProgressBar) findViewById(R.id.progressBar_fileSystem);

        // The arcs must be found before StartTimerTask runs below, since its ticks write to them.
        scanArc = (ArcProgress) findViewById(R.id.pb_scan);
        scanArc1 = (ArcProgress) findViewById(R.id.pb_scan1);
        scanArc2 = (ArcProgress) findViewById(R.id.pb_scan2);

        systemOkImage = (ImageView) findViewById(R.id.imageView_system_ok);
        bootOkImage = (ImageView) findViewById(R.id.imageView_boot_ok);
        fileOkImage = (ImageView) findViewById(R.id.imageView_file_ok);


        // scan timer call
                StartTimerTask();


    }

    @Override
    protected void onDestroy() {
        // Both timers are created in onCreate, so neither is null here; cancelling them stops
        // ticks from posting updates to this destroyed activity's views.
        memoryTimer.cancel();
        scanTimer.cancel();
        super.onDestroy();
    }
}
