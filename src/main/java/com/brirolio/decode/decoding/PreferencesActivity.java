package com.brirolio.decode.decoding;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.brirolio.safety.android.R;
import com.brirolio.safety.base.ActivityList;

/**
 * 预览设置
 */
public final class PreferencesActivity extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener {

    // Preference key 声音
    static final String KEY_PLAY_BEEP = "preferences_play_beep";
    // Preference key 震动
    static final String KEY_VIBRATE = "preferences_vibrate";
    // 是否复制结果
    static final String KEY_COPY_TO_CLIPBOARD = "preferences_copy_to_clipboard";
    // 是否显示第一次提示
    static final String KEY_HELP_VERSION_SHOWN = "preferences_help_version_shown";
    // 是否显示第一次扫了 不是本系统的二维码
    public static final String KEY_NOT_OUR_RESULTS_SHOWN = "preferences_not_out_results_shown";
    // 自定义商品搜索
    public static final String KEY_CUSTOM_PRODUCT_SEARCH = "preferences_custom_product_search";
    // 自动设置，同步到 UserInfo 的 isAutomatism
    static final String KEY_PLAY = "preferences_play";
    // 关于解码系统 条形码支持
    static final String KEY_DECODE_1D = "preferences_decode_1D";
    // 关于解码系统 二维码支持
    static final String KEY_DECODE_QR = "preferences_decode_QR";
    /**
     * Reassigned on every KEY_PLAY change and used only inside the listener.
     */
    private SharedPreferences userInfo;

    /**
     * Listens to this screen's shared preferences so changes to KEY_PLAY can be mirrored.
     */
    @Override
    protected void onCreate(Bundle icicle) {
	super.onCreate(icicle);
	ActivityList.addList(this);
	addPreferencesFromResource(R.xml.preferences);

	PreferenceScreen preferences = getPreferenceScreen();
	preferences.getSharedPreferences().registerOnSharedPreferenceChangeListener(
		this);
    }

    /**
     * Only KEY_PLAY is handled: its value is copied into the "UserInfo" preferences as
     * "isAutomatism", defaulting to true when the key is absent. commit() writes synchronously.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	    String key) {
	if (key.equals(KEY_PLAY)) {
	    boolean isTrue = sharedPreferences.getBoolean(KEY_PLAY, true);
	    userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
	    SharedPreferences.Editor editor = userInfo.edit();
	    editor.putBoolean("isAutomatism", isTrue);
	    editor.commit();
	}
    }

}
