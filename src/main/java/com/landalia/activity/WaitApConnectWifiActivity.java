/*
 * Waits for a device set up in AP mode to report that it joined wifi, while a LoadingView runs as
 * a countdown. readIntentExtras starts a UdpServer on port 9988 once. Its handler is built on the
 * main thread and treats message 1 as a port bind failure and message 2 as a device reply. A reply
 * with the expected contactId, or a tap on the listen button, stores and uploads the device with
 * its password, removes the AP wifi record, broadcasts RADAR_SET_WIFI_SUCCESS and finishes. A
 * timeout, a bind failure or a confirmed exit instead broadcasts failure or exit, which
 * UnableConnectWifiActivity also listens for to close itself.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.data.DeviceDao;
import com.landalia.data.AppPrefs;
import com.landalia.data.DeviceEntity;
import com.landalia.sync.DeviceUploader;
import com.landalia.global.DeviceManager;
import com.landalia.global.AppConstants;
import com.landalia.utils.ToastUtil;
import com.landalia.utils.UdpServer;
import com.landalia.widget.LoadingView;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.HintDialog;
import com.p2p.core.P2PManager;
import com.zhianjing.R;

/**
 * Ap模式下，等待设备连接到wifi
 */
public class WaitApConnectWifiActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    ImageView backButton;
    UdpServer udpServer;
    String contactId;
    String apWifiName;
    String ssidName, ssidPwd, devicePwd;
    int ssidType, connectType;
    LoadingView loadingView;
    Button listenButton;
    TextView notListenText;
    ConfirmDialog exitDialog;
    boolean isSwitchNetWork = false;
    /**
     * Guards the one-time start of udpServer, because readIntentExtras runs in onCreate and again
     * on every onNewIntent.
     */
    private boolean udpStarted = false;

    /**
     * 进度条加载完成即超时的回调
     */
    LoadingView.OnLoadTimeoutListener loadTimeoutListener = new LoadingView.OnLoadTimeoutListener() {
        @Override
        public void onLoadTimeout() {
            ToastUtil.show(context, R.string.other_was_checking);
            Intent failIntent = new Intent();
            failIntent.setAction("com.zhianjing.RADAR_SET_WIFI_FAILED");
            sendBroadcast(failIntent);
            // The timeout goes on to NetworkModeActivity, passing connectType, only for
            // connectType 2 when this is not a network switch. Every other case just closes the
            // screen after the failure broadcast.
            if (connectType == 2 && !isSwitchNetWork) {
                Intent intent = new Intent(context, NetworkModeActivity.class);
                intent.putExtra("connectType", connectType);
                startActivity(intent);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // These flags show the screen over the lock screen, dismiss the keyguard, keep the screen
        // on and turn it on, so the wait stays visible for the whole countdown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_wait_ap_connect_wifi);
        // context must be set before readIntentExtras, which passes it to the UdpServer
        // constructor.
        context = this;
        readIntentExtras();
        initViews();
        initAddDevice();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets readIntentExtras read its extras. The server is not
        // restarted, because udpStarted is already true.
        setIntent(intent);
        readIntentExtras();
    }

    /**
     * 读取Intent的数据
     */
    void readIntentExtras() {
        contactId = getIntent().getStringExtra("deviceId");
        apWifiName = getIntent().getStringExtra("apWifiName");
        ssidName = getIntent().getStringExtra("ssidName");
        ssidPwd = getIntent().getStringExtra("ssidPwd");
        ssidType = getIntent().getIntExtra("ssidType", -1);
        devicePwd = getIntent().getStringExtra("devicePwd");
        connectType = getIntent().getIntExtra("connectType", 1);
        // The current value is the default, so a new intent without this extra keeps the earlier
        // setting.
        isSwitchNetWork = getIntent().getBooleanExtra("isSwitchNetWork", isSwitchNetWork);
        if (!udpStarted) {
            udpServer = new UdpServer(context, 9988);
            setUdpServerHandler();
            udpServer.startServer();
            udpStarted = true;
        }
    }

    /**
     * 初始化创建设备的相关参数
     */
    private void initAddDevice() {
        // Records the current time under apWifiName in AppPrefs, then asks DeviceManager to
        // refresh the expected device.
        AppPrefs.getInstance().saveApWifiTime(context, apWifiName, System.currentTimeMillis());
        DeviceManager.getInstance().refreshDevice(contactId);
    }

    public void initViews() {
        backButton = (ImageView) this.findViewById(R.id.back_btn);
        loadingView = (LoadingView) findViewById(R.id.load_view);
        listenButton = (Button) findViewById(R.id.bt_listen);
        notListenText = (TextView) findViewById(R.id.tx_not_listen);
        backButton.setOnClickListener(this);
        listenButton.setOnClickListener(this);
        notListenText.setOnClickListener(this);
        notListenText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loadingView.setOnLoadTimeoutListener(loadTimeoutListener);
        // The countdown starts 500 ms after the views are set up, and when it runs out it fires
        // loadTimeoutListener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.startLoading();
            }
        }, 500);
    }


    @Override
    public int getPageId() {
        return 93;
    }

    void setUdpServerHandler() {
        udpServer.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 means the port could not be bound, and the screen gives up at once
                // with a failure broadcast. Message 2 carries a device reply in its data bundle.
                switch (msg.what) {
                    case 1:
                        // 端口绑定失败
                        Log.e("my", "HANDLER_MESSAGE_BIND_ERROR");
                        ToastUtil.show(context, R.string.port_is_occupied);
                        Intent failIntent = new Intent();
                        failIntent.setAction("com.zhianjing.RADAR_SET_WIFI_FAILED");
                        sendBroadcast(failIntent);
                        finish();
                        break;
                    case 2:
                        // 收到设备的udp回调
                        Bundle b = msg.getData();
                        String contactId = b.getString("contactId");

                        // Replies from any other contactId are ignored, and the server keeps
                        // listening. This comparison needs the "deviceId" extra to have been
                        // present.
                        if (WaitApConnectWifiActivity.this.contactId.equals(contactId)) {
                            Intent successIntent = new Intent();
                            successIntent.setAction("com.zhianjing.RADAR_SET_WIFI_SUCCESS");
                            sendBroadcast(successIntent);
                            // The server is stopped before the device is stored, so no further
                            // replies arrive. onDestroy stops it again after finish.
                            if (udpServer != null)
                                udpServer.stopServer();

                            loadingView.setPercent(100);
                            // type and subType come from the reply and default to 0. They are used
                            // only when the device is not yet known.
                            int deviceType = b.getInt("type", 0);
                            int subType = b.getInt("subType", 0);
                            DeviceEntity deviceEntity = DeviceManager.getInstance().findById(contactId);
                            // A known device gets the entered password, its form encrypted by
                            // P2PManager and bind flag 1. An unknown one is created with the
                            // reply's type and subType, its id as name and the default state, and
                            // no bind flag.
                            if (deviceEntity != null) {
                                deviceEntity.userPassword = WaitApConnectWifiActivity.this.devicePwd;
                                deviceEntity.contactPassword = P2PManager.getInstance().encryptPassword(WaitApConnectWifiActivity.this.devicePwd);
                                deviceEntity.setBindFlag(1);
                                DeviceManager.getInstance().updateDevice(deviceEntity);
                                DeviceUploader.getInstance().updateDevice(deviceEntity);
                            } else {
                                DeviceEntity entity = new DeviceEntity();
                                entity.contactId = contactId;
                                entity.contactName = contactId;
                                entity.state = AppConstants.DEFAULT_STATE;
                                entity.contactType = deviceType;
                                entity.subType = subType;
                                entity.userPassword = WaitApConnectWifiActivity.this.devicePwd;
                                entity.contactPassword = P2PManager.getInstance().encryptPassword(WaitApConnectWifiActivity.this.devicePwd);
                                DeviceManager.getInstance().addDevice(entity);
                                DeviceUploader.getInstance().uploadDevice(entity);
                            }
                            // Removes the AP wifi record for apWifiName, then refreshes the
                            // device, shows the success toast and closes.
                            DeviceDao.removeApWifi(context, apWifiName);
                            DeviceManager.getInstance().refreshDevice(WaitApConnectWifiActivity.this.contactId);
                            ToastUtil.show(context, R.string.add_success);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (udpServer != null)
            udpServer.stopServer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // A new dialog is built only when none is showing, so repeated taps do not stack
                // dialogs.
                if (exitDialog == null || !exitDialog.isShowing()) {
                    exitDialog = new ConfirmDialog(context, R.color.selector_blue_text_button, R.color.selector_gray_text_button);
                    exitDialog.setTitleText(getResources().getString(R.string.give_up_add_device));
                    exitDialog.setConfirmText(getResources().getString(R.string.exit));
                    exitDialog.setCancelText(getResources().getString(R.string.continue_to_wait));
                    exitDialog.setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Broadcasts EXIT_ADD_DEVICE so the other add-device screens finish
                            // too, then closes this one.
                            intent.setAction("com.zhianjing.EXIT_ADD_DEVICE");
                            sendBroadcast(intent);
                            finish();
                        }
                    });
                    exitDialog.setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();

                        }
                    });
                    exitDialog.show();
                }
                break;
            case R.id.bt_listen:
                // The user confirms the success sound by hand. The device is saved as on the UDP
                // path, but a new entity gets no type or subType, and the bind flag is set only on
                // an existing one.
                Intent successIntent = new Intent();
                successIntent.setAction("com.zhianjing.RADAR_SET_WIFI_SUCCESS");
                sendBroadcast(successIntent);
                DeviceEntity deviceEntity = DeviceManager.getInstance().findById(contactId);
                if (deviceEntity != null) {
                    deviceEntity.userPassword = devicePwd;
                    deviceEntity.setBindFlag(1);
                    deviceEntity.contactPassword = P2PManager.getInstance().encryptPassword(devicePwd);
                    DeviceManager.getInstance().updateDevice(deviceEntity);
                    DeviceUploader.getInstance().updateDevice(deviceEntity);
                } else {
                    DeviceEntity entity = new DeviceEntity();
                    entity.contactId = contactId;
                    entity.contactName = contactId;
                    entity.state = AppConstants.DEFAULT_STATE;
                    entity.userPassword = devicePwd;
                    entity.contactPassword = P2PManager.getInstance().encryptPassword(devicePwd);
                    DeviceManager.getInstance().addDevice(entity);
                    DeviceUploader.getInstance().uploadDevice(entity);
                }
                DeviceDao.removeApWifi(context, apWifiName);
                DeviceManager.getInstance().refreshDevice(contactId);
                ToastUtil.show(context, R.string.add_success);
                finish();
                break;
            case R.id.tx_not_listen:
                HintDialog dialog = new HintDialog(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogLayout = inflater.inflate(R.layout.dialog_no_hear_connect_success, null);
                TextView text = (TextView) dialogLayout.findViewById(R.id.tx_not_hear2);
                // The second reason in the hint layout gets its "2." number from code, placed
                // before the string resource.
                text.setText("2." + getResources().getString(R.string.wifi_fail_reason4));
                dialog.setTitleText(context.getResources().getString(R.string.no_hear_connect_success));
                dialog.setContentLayout(dialogLayout);
                dialog.show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A back key-down opens the same exit dialog as the back button, built with
                // ConfirmDialog's default colors, and the event is consumed. Key-up and all other
                // keys go to the superclass.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (exitDialog == null || !exitDialog.isShowing()) {
                        exitDialog = new ConfirmDialog(this);
                        exitDialog.setTitleText(getResources().getString(R.string.give_up_add_device));
                        exitDialog.setConfirmText(getResources().getString(R.string.exit));
                        exitDialog.setCancelText(getResources().getString(R.string.continue_to_wait));
                        exitDialog.setOnConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction("com.zhianjing.EXIT_ADD_DEVICE");
                                sendBroadcast(intent);
                                finish();
                            }
                        });
                        exitDialog.setOnCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.dismiss();

                            }
                        });
                        exitDialog.show();
                    }
                } else {
                    returnValue = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("apUDP", "onResume");
    }

}
