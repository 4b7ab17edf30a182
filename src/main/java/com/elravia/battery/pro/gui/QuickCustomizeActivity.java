package com.elravia.battery.pro.gui;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.adapter.QuickSettingsAdapter;
import com.elravia.battery.control.ChangeRegistry;
import com.elravia.battery.control.StatusBarTinter;
import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.drawer.DrawerArrowDrawable;

public class QuickCustomizeActivity extends ActionBarActivity implements View.OnClickListener {
  private DrawerArrowDrawable drawerIndicator;
  private SharedPreferences prefs;
  private QuickSettingsListView settingsList;
  private QuickSettingsAdapter settingsAdapter;
  private TextToggleButton listModeToggle;
  
  private int[] colorImageIds =  { 
      R.id.colorImage0, 
      R.id.colorImage1,
      R.id.colorImage2,
      R.id.colorImage3,
      R.id.colorImage4,
      R.id.colorImage5,
      R.id.colorImage6,
      R.id.colorImage7,
      R.id.colorImage8,
      R.id.colorImage9,
      R.id.colorImage10,
      R.id.colorImage11,
      R.id.colorImage12,
      R.id.colorImage13,
      R.id.colorImage14,
      R.id.colorImage15,
      R.id.colorImage16,
      R.id.colorImage17,
      R.id.colorImage18};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.quickcustomizelayout);
    
    Thread.setDefaultUncaughtExceptionHandler(CrashLogger.getInstance());
    
    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    BatteryConstants.displayMode = prefs.getInt("ThemeNewBackground", 0);
    
    BatteryConstants.chargeAlertSent = prefs.getBoolean("isImmersiveMode", true);
    if (BatteryConstants.chargeAlertSent && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
        setTranslucentFlags();
        StatusBarTinter tintManager = new StatusBarTinter(QuickCustomizeActivity.this);
        tintManager.enableStatusBarTint();
        tintManager.enableNavigationBarTint();
        
        tintManager.setStatusBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
        tintManager.setNavigationBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
    }
    getSupportActionBar().setTitle(R.string.customize);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(BatteryConstants.chartColors[BatteryConstants.displayMode]));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    
    drawerIndicator = new QuickCustomizeDrawer(this, QuickCustomizeActivity.this);
    drawerIndicator.setProgress(1.0f);
    getSupportActionBar().setHomeAsUpIndicator(drawerIndicator);
    
    settingsList = (QuickSettingsListView)findViewById(R.id.quickSettingsListView);
    settingsAdapter = new QuickSettingsAdapter(getBaseContext(), BatteryApplication.app.getSettings());
    settingsList.setAdapter(settingsAdapter);
    
    // place the check mark on the currently selected color
    for(int i = 0; i < colorImageIds.length; i++){
        findViewById(colorImageIds[i]).setOnClickListener(this);
        if(BatteryConstants.displayMode == i) {
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.addRule(RelativeLayout.ALIGN_RIGHT, colorImageIds[i]);
            layoutparams.rightMargin = 5;
            layoutparams.topMargin = 12;
            ImageView checkImage = (ImageView)findViewById(R.id.colorCheck);
            checkImage.setLayoutParams(layoutparams);
        }
    }
    
    this.overridePendingTransition(R.anim.fly_in_right, R.anim.still);
  }
  
  @TargetApi(19) 
  private void setTranslucentFlags() {
       Window window = getWindow();
       WindowManager.LayoutParams winParams = window.getAttributes();
       int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
       winParams.flags |= bits;
       window.setAttributes(winParams);
  }
  
  @Override
  protected void onResume() {
      super.onResume();
      settingsAdapter.notifyDataSetChanged();
      setVisible(true);
  }

  @Override
  protected void onPause() {
      super.onPause();
      setVisible(false);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if(itemId == android.R.id.home) {
        new Thread(exitTask).start();
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onClick(View v) {
      if(v.getId() == R.id.listModeToggleButton) {
          BatteryConstants.animateEnabled = listModeToggle.isChecked();
          SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
          editor.putBoolean("ListMode", BatteryConstants.animateEnabled);
          editor.commit();
      } else if(v.getId() == R.id.colorImage1 || 
                v.getId() == R.id.colorImage2 ||
                v.getId() == R.id.colorImage3 ||
                v.getId() == R.id.colorImage4 ||
                v.getId() == R.id.colorImage5 ||
                v.getId() == R.id.colorImage0 ||
                v.getId() == R.id.colorImage6 ||
                v.getId() == R.id.colorImage7 ||
                v.getId() == R.id.colorImage8 ||
                v.getId() == R.id.colorImage9 ||
                v.getId() == R.id.colorImage10 ||
                v.getId() == R.id.colorImage11 ||
                v.getId() == R.id.colorImage12 ||
                v.getId() == R.id.colorImage13 ||
                v.getId() == R.id.colorImage14 ||
                v.getId() == R.id.colorImage15 ||
                v.getId() == R.id.colorImage16 ||
                v.getId() == R.id.colorImage17 ||
                v.getId() == R.id.colorImage18) {
          BatteryConstants.displayMode = Integer.parseInt(v.getTag().toString());
          
          RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          layoutparams.addRule(RelativeLayout.ALIGN_RIGHT, v.getId());
          layoutparams.rightMargin = 5;
          layoutparams.topMargin = 12;
          ImageView checkImage = (ImageView)findViewById(R.id.colorCheck);
          checkImage.setLayoutParams(layoutparams);
          if(ChangeRegistry.getInstance().getFirstListener() != null)
              ChangeRegistry.getInstance().getFirstListener().perform();
          if(ChangeRegistry.getInstance().getSecondListener() != null)
              ChangeRegistry.getInstance().getSecondListener().perform();
          if (BatteryConstants.chargeAlertSent && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
              setTranslucentFlags();
              StatusBarTinter tintManager = new StatusBarTinter(QuickCustomizeActivity.this);
              tintManager.enableStatusBarTint();
              tintManager.enableNavigationBarTint();
              
              tintManager.setStatusBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
              tintManager.setNavigationBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
          }
          getSupportActionBar().setBackgroundDrawable(new ColorDrawable(BatteryConstants.chartColors[BatteryConstants.displayMode]));
          
          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("ThemeNewBackground", BatteryConstants.displayMode);
          editor.commit();
          CustomizeToast.makeText(getBaseContext(), R.string.succeed, Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon).show();
      }
  }

  Handler backHandler = new QuickCustomizeHandler(this);

  private Runnable exitTask = new QuickCustomizeRunnable(this);
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
      if(keyCode == KeyEvent.KEYCODE_BACK) {
          new Thread(exitTask).start();
          return true;
      }
      return super.onKeyDown(keyCode, keyEvent);
  }
}
