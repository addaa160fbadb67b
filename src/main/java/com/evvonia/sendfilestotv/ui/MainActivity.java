/*
 * Home screen that wires the send, receive, file explorer, settings, back and donate buttons and
 * drives a request-code flow through actionRequest. Send and receive first check storage and
 * notification permissions. Permission results and child activity results are fed back into
 * actionRequest, which starts the transfer service and runs the step matching the code, sometimes
 * chaining to its end step. On first launch the intro activity is shown, otherwise a one-time
 * welcome dialog. The activity also sets the shared myApplication.currentActivityName and the
 * static transferIds.
 */
package com.evvonia.sendfilestotv.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.splashscreen.SplashScreen;

import com.evvonia.manageaccessallfiles.Maaf;
import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.Utils;
import com.evvonia.sendfilestotv.myApplication;
import com.evvonia.sendfilestotv.transfer.TransferService;
import com.evvonia.sendfilestotv.ui.explorer.ExplorerActivity;
import com.evvonia.sendfilestotv.ui.settings.SettingsActivity;
import com.evvonia.sendfilestotv.ui.transfer.TransferActivity;
import com.evvonia.sendfilestotv.util.Permissions;
import com.evvonia.sendfilestotv.util.Settings;

import java.util.ArrayList;

public class MainActivity extends AppActivity {

    /**
     * Codes come in pairs. For send and receive, actionRequest moves from the step code to the end
     * code one higher, for example 20 to 21, which opens the transfer screen.
     */
    public static final int INTRO_REQUEST = 10;
    public static final int INTRO_END_REQUEST = 11;
    public static final int SEND_REQUEST = 20;
    public static final int SEND_END_REQUEST = 21;
    public static final int RECEIVE_REQUEST = 30;
    public static final int RECEIVE_END_REQUEST = 31;
    public static final int DIRECTORY_REQUEST = 40;
    public static final int DIRECTORY_END_REQUEST = 41;

    public static final String SKUADS = "removeads";

    /**
     * Set by the first back press and cleared by a three-second timer, so only a second press
     * within that window exits.
     */
    private boolean userPressedBackAgain = false;
    public static String lastPath = "";
    /**
     * Static, so it outlives this activity; onCreate replaces it with a new empty list each time.
     */
    public static ArrayList<Integer> transferIds;
    private Settings mSettings;
    private Maaf maaf;

    private void manageFilesRefused() {
        Utils.Toast(this, getString(R.string.managefile_refused));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Utils.Log("ACTIVITY RESULT CODE " + requestCode + " " + resultCode);

        // Result code 666 from any child closes this screen too. Every other result is routed by
        // its request code, whatever the result.
        if (resultCode == 666) {
            finish();
        } else {
            actionRequest(requestCode);
        }
    }

    /**
     * The blocks are separate ifs, so a code can match and recurse: SEND_REQUEST calls this method
     * again with SEND_END_REQUEST. Every call, including the intro and directory ones, starts the
     * transfer service first.
     */
    private void actionRequest(int requestCode) {

        Utils.Log("ACTION REQUEST CODE " + requestCode);

        final Settings settings = new Settings(this);

        TransferService.startStopService(this, true);

        if (requestCode == SEND_REQUEST) {
            // The end step runs only when maaf.checkAccess() returns true.
            if (maaf.checkAccess())
                actionRequest(SEND_END_REQUEST);
        }

        if (requestCode == RECEIVE_REQUEST) {
            if (maaf.checkAccess())
                actionRequest(RECEIVE_END_REQUEST);
        }

        if (requestCode == SEND_END_REQUEST) {
            Intent intent = new Intent(this, TransferActivity.class);
            intent.putExtra("send", true);
            startActivity(intent);
        }

        if (requestCode == RECEIVE_END_REQUEST) {
            Intent intent = new Intent(this, TransferActivity.class);
            intent.putExtra("receive", true);
            startActivity(intent);
        }

        // The message0 flag is set only from the OK button, so a dialog cancelled with back
        // appears again on the next start; an empty welcome string shows nothing.
        if (requestCode == INTRO_REQUEST) {
            boolean shown = settings.getBoolean("message0", false);

            String welcome = getString(R.string.welcome_message);
            if (!shown && !welcome.isEmpty()) {
                CustomDialog d = new CustomDialog(this, "Hi everyone !", true);
                d.setMessage(welcome, "OK", -1, (dialog, which) -> {
                    settings.putBoolean("message0", true);
                });
                d.show();
            }
        }

        if (requestCode == DIRECTORY_REQUEST) {
            // StorageActivity's result returns through onActivityResult with
            // DIRECTORY_END_REQUEST, which checks the chosen folder.
            startActivityForResult(new Intent(MainActivity.this, StorageActivity.class), DIRECTORY_END_REQUEST);
        }

        if (requestCode == INTRO_END_REQUEST) {
            // Reached when IntroActivity returns; marking the intro shown sends later starts to
            // the welcome message step instead.
            settings.putBoolean(Settings.Key.INTRO_SHOWN_NEW, true);

            maaf.checkAccess();
        }

        if (requestCode == DIRECTORY_END_REQUEST) {
            // A stored folder that is not writable is replaced with the default, and the user is
            // told.
            if (!Utils.isWritable(settings.getString(Settings.Key.TRANSFER_DIRECTORY))) {
                settings.putString(Settings.Key.TRANSFER_DIRECTORY, settings.getDefault(Settings.Key.TRANSFER_DIRECTORY).toString());
                Utils.Toast(MainActivity.this, MainActivity.this.getString(R.string.transfer_dir_default));
            }
        }
    }

    /**
     * Pressing at 0s and again at 2s exits; pressing at 0s and again at 4s only shows the toast
     * again. Every press starts its own timer.
     */
    @Override
    public void onBackPressed() {
        if (!userPressedBackAgain) {
            Utils.Toast(this, getString(R.string.back_exit));
            userPressedBackAgain = true;
        } else {
            // A failure while stopping the service is ignored, so finish still runs.
            try {
                TransferService.startStopService(this, false);
            } catch (Exception ev) {
            }
            finish();
        }

        // Reset the double-press state after the delay
        new CountDownTimer(3000L, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                userPressedBackAgain = false;
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the splash screen library requires.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
        myApplication.currentActivityName = "main";
        myApplication.setWindowFit(getWindow());

        if (transferIds != null)
            transferIds.add(3);

        transferIds = new ArrayList<>();

        // With the KILL extra the activity finishes before inflating the layout, so no button or
        // Maaf is set up.
        if (getIntent().getBooleanExtra("KILL", false)) {
            finish();
        } else {


            setContentView(R.layout.activity_main);

            String url_instruction_receive_1 = "https://www.youtube.com/watch?v=Bpu2DikZqBc";
            String url_instruction_receive_3 = "https://www.youtube.com/watch?v=Bpu2DikZqBc&t=20";
            String url_instruction_send_1 = "https://www.youtube.com/watch?v=opNxlmZkSMU";

            maaf = new Maaf(this, url_instruction_receive_1, url_instruction_receive_3, url_instruction_send_1);

            maaf.setAccentColor(R.color.colorAccent).setTextColor(R.color.text1);

            ImageButton buttonBack = findViewById(R.id.buttonBack);
            // Unlike system back, this exits on one press and always stops the transfer service.
            buttonBack.setOnClickListener(v -> {
                TransferService.startStopService(MainActivity.this, false);
                finish();
            });

            ImageButton buttonFiles = findViewById(R.id.buttonExplorer);
            TextView txFiles = findViewById(R.id.txFileExplorer);

            Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_stay_slide_out);
            txFiles.startAnimation(slide);

            buttonFiles.setOnClickListener(v -> {
                Intent explorer = new Intent(MainActivity.this, ExplorerActivity.class);
                explorer.putExtra("file_explorer", true);
                startActivity(explorer);
            });

            ImageButton buttonSettings = findViewById(R.id.buttonSettings);
            buttonSettings.setOnClickListener(v -> {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            });

            Button buttonSend = findViewById(R.id.buttonSend);
            // Checks run in order: storage, then notifications, then the send step. The storage
            // request carries SEND_REQUEST, so a result reported back with that code resumes the
            // flow through actionRequest. The notification request passes no code, so nothing here
            // continues the send after it.
            buttonSend.setOnClickListener(v -> {
                if (!Permissions.haveStoragePermission(MainActivity.this)) {
                    Permissions.acceptPermission(MainActivity.this, SEND_REQUEST);
                } else if (!Permissions.areNotificationsEnabled(MainActivity.this)) {
                    Permissions.acceptNotificationPermission(MainActivity.this);
                } else {
                    actionRequest(SEND_REQUEST);
                }

            });
            // Touch devices show the send button selected at once; all devices give it initial
            // focus, so remote navigation starts there.
            boolean hasTouch = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
            buttonSend.setSelected(hasTouch);
            buttonSend.setFocusable(true);
            buttonSend.requestFocus();


            // Any other button gaining focus takes the selection away from the send button
            View.OnFocusChangeListener otherButtonFocusListener = (v, hasFocus) -> {
                if (hasFocus) {
                    buttonSend.clearFocus();
                    buttonSend.setSelected(false);
                }
            };

            Button buttonReceive = findViewById(R.id.buttonReceive);
            buttonReceive.setOnClickListener(v -> {
                if (!Permissions.haveStoragePermission(MainActivity.this)) {
                    Permissions.acceptPermission(MainActivity.this, RECEIVE_REQUEST);
                } else if (!Permissions.areNotificationsEnabled(MainActivity.this)) {
                    Permissions.acceptNotificationPermission(MainActivity.this);
                } else {
                    actionRequest(RECEIVE_REQUEST);
                }

            });

            // Settings and donate are not included, so moving focus to them keeps the send button
            // selected.
            buttonReceive.setOnFocusChangeListener(otherButtonFocusListener);
            buttonFiles.setOnFocusChangeListener(otherButtonFocusListener);
            buttonBack.setOnFocusChangeListener(otherButtonFocusListener);

            ImageButton buttonDonate = findViewById(R.id.buttonDonate);
            buttonDonate.setOnClickListener(v -> {
                startActivity(new Intent(MainActivity.this, BilladsActivity.class));
            });

            mSettings = new Settings(this);

            // First launch opens IntroActivity and waits for INTRO_END_REQUEST; later launches go
            // straight to the welcome message step.
            if (!mSettings.getBoolean(Settings.Key.INTRO_SHOWN_NEW)) {
                Intent introIntent = new Intent(this, IntroActivity.class);
                startActivityForResult(introIntent, INTRO_END_REQUEST);
            } else {
                actionRequest(INTRO_REQUEST);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myApplication.currentActivityName = "";
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only leanback devices post the notification. Other devices return before
        // currentActivityName is cleared, so it stays "main".
        if (!getPackageManager().hasSystemFeature("android.software.leanback")) {
            return;
        }

        try {
            // A fixed id means each pause replaces the previous notification instead of adding
            // another.
            int notificationId = 1;
            Utils.Toast(this, getString(R.string.service_foreground));

            Utils.Log("NOTIFICATION go background");
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // Tapping the notification opens MainActivity; the mutability flag is set explicitly,
            // as newer Android versions require.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), PendingIntent.FLAG_MUTABLE);

            Notification notification = new NotificationCompat.Builder(this, "notification")
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.service_transfer_title))
                    .setContentText(getString(R.string.service_foreground))
                    .setSmallIcon(R.drawable.ic_stat_transfer).build();
            notificationManager.notify(notificationId, notification);
        } catch (Exception ev) {
            Utils.Log(ev.getMessage());
        }

        myApplication.currentActivityName = "";
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.Log("PERMISSION result main " + requestCode);

        // grantResults are ignored: the request code alone picks the step, and maaf.checkAccess
        // decides for send and receive whether to go on.
        actionRequest(requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The purchase callback is posted to the UI thread before the donate prompt is shown.
        BilladsActivity.checkPurchase(this, status -> runOnUiThread(() -> {
            BilladsActivity.inciteDonate(MainActivity.this);
        }));

        // Restores the name that onPause clears on leanback devices.
        myApplication.currentActivityName = "main";
    }

}
