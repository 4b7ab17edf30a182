/*
 * Shows an upgrade promotion with an animated triangle and a price line filled in from the
 * network. The constructor builds the views. It then either starts a thread that runs run to
 * download the prices, or, when offline, at once sends fallback message 2. PromoHandler then
 * updates webInfoView on the handler's thread. onStart and onStop start and cancel the triangle
 * animation through AnimationStarter. Both buttons dismiss the dialog, and upgrade also notifies
 * UpgradeListener.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.BatteryPhoneShareHelper;
import com.common.util.StringUtils;
import com.elravia.base.ui.CircularProgressBar;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.pro.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PromotionDialog extends Dialog  implements View.OnClickListener, Runnable {
  private String promoUrl = "http://www.batteryapp.example/pro/key/paymentspecial.php";
  private UpgradeListener upgradeListener;
  private ImageView hotTriangleView;
  /**
   * Set in onStop and read only when run begins, so a fetch already under way still sends its
   * message.
   */
  private boolean stopped = false;
  AnimationDrawable triangleAnimation;
  String language = "";
  CircularProgressBar progressBar;
  TextView webInfoView;

  private Runnable animationStarter = new AnimationStarter(this);

  /**
   * Created in a field initializer, so the handler binds to the looper of the thread that
   * constructs the dialog.
   */
  private Handler promoHandler = new PromoHandler(this);

  public PromotionDialog(Context paramContext)
  {
    super(paramContext, R.style.DimDialog);
    setContentView(R.layout.paymentdialoglayout);
    this.hotTriangleView = ((ImageView)findViewById(R.id.hottriangle));
    this.triangleAnimation = ((AnimationDrawable)this.hotTriangleView.getBackground());
    this.language = getContext().getResources().getConfiguration().locale.getLanguage();
    this.progressBar = ((CircularProgressBar)findViewById(R.id.loadingProgressBar));
    getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    ((TextView)findViewById(R.id.freeText)).setText(Html.fromHtml(getContext().getString(R.string.you_can_download_a_free_version)));
    ((TextView)findViewById(R.id.freeText)).setMovementMethod(LinkMovementMethod.getInstance());
    findViewById(R.id.upgradeButton).setOnClickListener(this);
    findViewById(R.id.cancelButton).setOnClickListener(this);
    this.webInfoView = ((TextView)findViewById(R.id.paymentWebInfo));
    // The download runs on a new thread because Android forbids network calls on the UI thread.
    if (BatteryUtils.isNetworkAvailable(getContext()))
    {
      new Thread(this).start();
    }
    else
      BatteryPhoneShareHelper.sendMessage(this.promoHandler, 2);
  }
  
  protected final void onStop()
  {
    super.onStop();
    this.stopped = true;
    this.hotTriangleView.removeCallbacks(this.animationStarter);
  }
  
  protected final void onStart()
  {
    super.onStart();
    // Posting to the view defers the start until the view runs its queue, after the window is
    // attached; onStop removes a post that has not yet run.
    this.hotTriangleView.post(this.animationStarter);
  }

  public final void setUpgradeListener(UpgradeListener listener)
  {
    this.upgradeListener = listener;
  }
  
  public final void onClick(View view)
  {
    if (view.getId() == R.id.upgradeButton)
    {
      // Dismissed before notifying, so the listener runs with the dialog already closing.
      dismiss();
      if (this.upgradeListener != null)
        this.upgradeListener.onUpgrade();
    }
    else
    {
      if (view.getId() != R.id.cancelButton)
        return;
      dismiss();
    }
  }

  public final void run() {
    InputStream inputStream = null;
    try {
      if (stopped) {
        return;
      }
      // A Chinese locale adds lang=zh to the query; connecting and reading each wait at most 10
      // seconds.
      HttpURLConnection connection = (HttpURLConnection)("zh".equals(language) ? new URL(promoUrl + "?lang=zh") : new URL(promoUrl)).openConnection();
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      connection.setDoOutput(true);
      connection.connect();
      inputStream = connection.getInputStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      // Expected reply: a status line of 1, then the old price line and the new price line. Any
      // other status, a blank price or any thrown error falls back to message 2.
      String status = reader.readLine();
      if ("1".equals(status)) {
        String oldPrice = reader.readLine();
        String newPrice = reader.readLine();
        if (StringUtils.isEmpty(oldPrice) || StringUtils.isEmpty(newPrice)) {
          BatteryPhoneShareHelper.sendMessage(this.promoHandler, 2);
        } else {
          BatteryPhoneShareHelper.sendMessage(this.promoHandler, 1, new String[] { oldPrice, newPrice });
        }
      } else {
        BatteryPhoneShareHelper.sendMessage(this.promoHandler, 2);
      }
    } catch (Throwable e) {
      BatteryPhoneShareHelper.sendMessage(this.promoHandler, 2);
    } finally {
      if (inputStream != null)
        try {
          inputStream.close();
        } catch (Exception localException3) {
        }
    }
  }
}
