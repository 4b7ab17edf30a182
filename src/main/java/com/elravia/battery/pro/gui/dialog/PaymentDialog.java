/*
 * Builds a purchase dialog for one mode code (2 to 6) or the bundle offer (100), and picks images,
 * text and prices from the mode and the device language. The constructor runs setup. It decodes
 * the notice text and the per-mode store URL from byte arrays and gathers device and install
 * identifiers. For the bundle offer it also asks PaymentKeyStore which modes are already unlocked
 * and sums the price. buildDescription then formats the price line: English shows the computed
 * dollar price and Chinese shows fixed yuan amounts. onClick either passes mode and price to
 * PayWebViewActivity or opens the decoded store URL, and dismisses the dialog in both cases.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.device.IdentityProvider;
import com.common.util.DigestHelper;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.codec.XorStringCodec;
import com.elravia.battery.control.PaymentKeyStore;
import com.elravia.battery.pro.EncodedStrings;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.ResourceIds;
import com.elravia.battery.pro.gui.PayWebViewActivity;

import java.io.IOException;
import java.io.OutputStreamWriter;

public final class PaymentDialog extends Dialog implements View.OnClickListener  {
  /**
   * Amount added to price for each still-locked mode in the bundle offer.
   */
  private float step = 1.0F;
  /**
   * Amount added to totalPrice for each still-locked mode in the bundle offer, and once for a
   * single mode.
   */
  private float cheapPrice = 0.99F;
  private float fullPrice = 1.99F;
  /**
   * Added to fullPrice for a single mode; at 0 the single-mode price is 1.99.
   */
  private float basePrice = 0.0F;
  private float price = 0.0F;
  private float totalPrice = 0.0F;
  /**
   * Fixed yuan amounts, read only by the Chinese text; they do not change with how many modes are
   * unlocked.
   */
  private float cnyPrice = 12.0F;
  private float cnyOfferPrice = 30.0F;
  private float cnyOfferTotal = 30.0F;
  /**
   * Mode code: 2 to 6 select single modes and 100 the bundle offer; any other value falls to the
   * default branch in each switch or chain.
   */
  private int mode = 2;
  private String deviceId = "";
  private String appKey = "";
  private String installId = "";
  /**
   * Filled in setup from the decoded bytes for the mode; stays empty for a mode code with no
   * matching array.
   */
  private String taobaoUrl = "";

  private PaymentKeyStore checker;
  private TextView titleView;
  private TextView infoView;
  
  public PaymentDialog(Context context, int paramInt)
  {
    super(context, R.style.DimDialog);
    this.mode = paramInt;
    setup();
  }

  /**
   * A non-English locale gets the store icon whatever the mode. English picks the mode's image,
   * and an unknown code keeps the power-mode image.
   */
  private int getTitleImageRes(boolean isEn)
  {
    int id = R.drawable.powermode;
    if (isEn) {
      if ((this.mode == 2))
        id = R.drawable.powermode;
      else if ((this.mode == 5))
        id = R.drawable.standbymode;
      else if ((this.mode == 4))
        id = R.drawable.dailymode;
      else if ((this.mode == 3))
        id = R.drawable.gamemode;
      else if ((this.mode == 6))
        id = R.drawable.custommode;
      else if ((this.mode == 100))
        id = R.drawable.offers;
    }
    else
    {
    	id = R.drawable.ic_taobao;
    }
    return id;
  }

  private void setup()
  {
    setContentView(R.layout.paymentlayout);
    OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(System.out);
    try
    {
      localOutputStreamWriter.close();
    }
    catch (IOException localIOException)
    {
    }
    getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle;
    ((TextView)findViewById(R.id.freeText)).setMovementMethod(LinkMovementMethod.getInstance());
    setCanceledOnTouchOutside(true);
    String language = getContext().getResources().getConfiguration().locale.getLanguage();
    // A Chinese locale shows both buttons and the decoded notice; other locales hide taobaoButton
    // and show the free-version string.
    if ("zh".equals(language))
    {
      ((ImageView)findViewById(R.id.payButton)).setVisibility(View.VISIBLE);
      ((ImageView)findViewById(R.id.taobaoButton)).setVisibility(View.VISIBLE);
      ((ImageView)findViewById(R.id.titleImage)).setImageResource(getTitleImageRes(false));
      // Decodes the notice byte by byte through the codec into HTML for the free-text view.
      XorStringCodec codec = new XorStringCodec();
      StringBuffer orangeNotice = new StringBuffer();
      for (int i = 0; i < EncodedStrings.encodedBlobG.length; i++)
    	  orangeNotice.append((char)codec.encodeByte(EncodedStrings.encodedBlobG[i]));
      ((TextView)findViewById(R.id.freeText)).setText(Html.fromHtml(orangeNotice.toString()));
    }
    else
    {
      ((ImageView)findViewById(R.id.payButton)).setVisibility(View.VISIBLE);
      ((ImageView)findViewById(R.id.taobaoButton)).setVisibility(View.GONE);
      ((ImageView)findViewById(R.id.titleImage)).setImageResource(getTitleImageRes(true));
      ((TextView)findViewById(R.id.freeText)).setText(Html.fromHtml(getContext().getString(R.string.you_can_download_a_free_version)));
    }
    findViewById(R.id.payButton).setOnClickListener(this);
    findViewById(R.id.taobaoButton).setOnClickListener(this);
    StringBuffer taobaoEncoded = new StringBuffer();
    XorStringCodec codec = new XorStringCodec();
    // Only codes 2 to 6 and 100 decode a URL; any other code leaves taobaoEncoded empty.
    if (this.mode == 2)
    {
    	for (int i = 0; i < EncodedStrings.encodedBlobB.length; i++)
      	  taobaoEncoded.append((char)codec.encodeByte(EncodedStrings.encodedBlobB[i]));
    }
    else if (this.mode == 100)
    {
    	for (int i = 0; i < EncodedStrings.encodedBlobA.length; i++)
      	  taobaoEncoded.append((char)codec.encodeByte(EncodedStrings.encodedBlobA[i]));
    }
    else if (this.mode == 5)
    {
    	for (int i = 0; i < EncodedStrings.encodedBlobE.length; i++)
      	  taobaoEncoded.append((char)codec.encodeByte(EncodedStrings.encodedBlobE[i]));
    }
    else if (this.mode == 4)
    {
    	for (int i = 0; i < EncodedStrings.encodedBlobD.length; i++)
      	  taobaoEncoded.append((char)codec.encodeByte(EncodedStrings.encodedBlobD[i]));
    }
    else if (this.mode == 3)
    {
    	for (int i = 0; i < EncodedStrings.encodedBlobC.length; i++)
      	  taobaoEncoded.append((char)codec.encodeByte(EncodedStrings.encodedBlobC[i]));
    }
    else if (this.mode == 6)
    {
    	for (int i = 0; i < EncodedStrings.encodedBlobF.length; i++)
      	  taobaoEncoded.append((char)codec.encodeByte(EncodedStrings.encodedBlobF[i]));
    }
  
    this.taobaoUrl = taobaoEncoded.toString();
    // Identifiers passed to every verifyKey call below, so they must be read before the unlock
    // checks.
    this.deviceId = new IdentityProvider(getContext()).getDeviceId();
    this.appKey = IdentityProvider.getPaymentUid();
    this.installId = DigestHelper.getDigest(getContext());
    this.checker = new PaymentKeyStore();
    XorStringCodec str = new XorStringCodec();
    StringBuffer pc = new StringBuffer();
    // Decodes the payload handed to each verifyKey call.
    for (int i = 0; i < ResourceIds.encodedPayloadC.length; i++)
  	  pc.append((char)str.encodeByte(ResourceIds.encodedPayloadC[i]));
    String pcStr = pc.toString();
    
    StringBuffer pd = new StringBuffer();
    XorStringCodec pdCodec = new XorStringCodec();
    for (int i = 0; i < ResourceIds.encodedPayloadD.length; i++)
  	  pd.append((char)pdCodec.encodeByte(ResourceIds.encodedPayloadD[i]));
    String pdStr = pd.toString();
    boolean isBathPower = false;
    // Worked example: power and game unlocked, the other three locked. price becomes 3 × 1.0 = 3.0
    // and totalPrice about 3 × 0.99 = 2.97. With all five unlocked, both stay 0.
    if (this.mode == 100) {
      // each mode that is not yet unlocked adds to the offer price
      String resourceName = ResourceIds.getResourceIdName(2);
      // verifyKey gets the mode code, its resource name and the identifiers; true means that mode
      // is unlocked and adds nothing.
      isBathPower = this.checker.verifyKey(2, resourceName, this.deviceId,
          pcStr, appKey,
          this.installId);
      if (!isBathPower)
      {
        this.price = (this.price + this.step);
        this.totalPrice += this.cheapPrice;
      }
      resourceName = ResourceIds.getResourceIdName(5);
      boolean isBathStandBy = this.checker.verifyKey(5, resourceName, this.deviceId,
          pcStr, appKey,
          this.installId);
      if (!isBathStandBy)
      {
        this.price = (this.price + this.step);
        this.totalPrice += this.cheapPrice;
      }
      resourceName = ResourceIds.getResourceIdName(3);
      boolean isGame = this.checker.verifyKey(3, resourceName, this.deviceId,
          pcStr, appKey,
          this.installId);
      if (!isGame)
      {
        this.price = (this.price + this.step);
        this.totalPrice += this.cheapPrice;
      }
      resourceName = ResourceIds.getResourceIdName(4);
      boolean isDaily = this.checker.verifyKey(4, resourceName, this.deviceId,
          pcStr, appKey,
          this.installId);
      if (!isDaily)
      {
        this.price = (this.price + this.step);
        this.totalPrice += this.cheapPrice;
      }
      resourceName = ResourceIds.getResourceIdName(6);
      boolean isCustom = checker.verifyKey(6, resourceName, this.deviceId,
          pcStr, appKey,
          this.installId);
      if (!isCustom)
      {
        this.price = (this.price + this.step);
        this.totalPrice += this.cheapPrice;
      }
    }
    else
    {
		  // Single mode: price is 0 + 1.99 = 1.99 and totalPrice becomes 0.99, which only the
		  // bundle text reads.
		  this.price = (this.basePrice + this.fullPrice);
		  this.totalPrice += this.cheapPrice;
    }
    // buildDescription reads price and totalPrice, so the text is set only after both are final.
    this.infoView = ((TextView)findViewById(R.id.paymentinfo));
    this.titleView = ((TextView)findViewById(R.id.paymentTitle));
    this.titleView.setText(R.string.buy_one_and_get_one_free);
    if ("zh".equals(language))
    {
      this.infoView.setText(buildDescription(false));
    }
    else
    {
      this.infoView.setText(buildDescription(true));
    }
  }

  /**
   * A true flag means English: each mode's template gets the computed dollar price in red. A false
   * flag uses the fixed yuan fields instead. Mode 100 fills two placeholders, and unknown codes
   * reuse the power-saving template.
   */
  private Spanned buildDescription(boolean flag)
  {
    Spanned spanned;
    if (flag)
    {
      switch (mode)
      {
      case 2:
        spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_powersaving_user, 
        		    String.format("<font color=\"#FF0000\">$%s</font>", String.valueOf(price))));
        break;
      case 3:
      	spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_video_game_user, 
      		    String.format("<font color=\"#FF0000\">$%s</font>", String.valueOf(price))));
        break;
      case 4:
        spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_business_user, 
        		    String.format("<font color=\"#FF0000\">$%s</font>", String.valueOf(price))));
        break;
      case 5:
        spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_standby_user, 
        		(String.format("<font color=\"#FF0000\">$%s</font>", String.valueOf(price)))));
        break;
      case 6:
        spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_custom_user, 
        		(String.format("<font color=\"#FF0000\">$%s</font>", String.valueOf(price)))));
        break;
      case 100:
        // Bundle example: price 3.0 and totalPrice about 2.97 fill the two red dollar figures in
        // that order.
        spanned = Html.fromHtml(getContext().getString(R.string.special_offers_desc, 
        		String.format("<font color=\"#FF0000\">$%s</font>", String.valueOf(price)), String.format("<font color=\"#FF0000\">$%s</font>", String.valueOf(totalPrice))));
        break;
      default:
    	spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_powersaving_user, 
        		    String.format("<font color=\"#FF0000\">$%s</font>", String.valueOf(price))));
      }

    }
    else
    {
      switch (mode)
      {
      case 2:
        spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_powersaving_user, 
        		    String.format("<font color=\"#FF0000\">\uffe5%s</font>", String.valueOf(cnyPrice))));
        break;
      case 3:
      	spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_video_game_user, 
      		    String.format("<font color=\"#FF0000\">\uffe5%s</font>", String.valueOf(cnyPrice))));
        break;
      case 4:
        spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_business_user, 
        		    (String.format("<font color=\"#FF0000\">\uffe5%s</font>", String.valueOf(cnyPrice)))));
        break;
      case 5:
        spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_standby_user, 
        		(String.format("<font color=\"#FF0000\">\uffe5%s</font>", String.valueOf(cnyPrice)))));
        break;
      case 6:
        spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_custom_user, 
        		(String.format("<font color=\"#FF0000\">\uffe5%s</font>", String.valueOf(cnyPrice)))));
        break;
      case 100:
        // The Chinese bundle text passes cnyOfferTotal first and cnyOfferPrice second, both 30.0.
        spanned = Html.fromHtml(getContext().getString(R.string.special_offers_desc, 
        		String.format("<font color=\"#FF0000\">\uffe5%s</font>", String.valueOf(cnyOfferTotal)), String.format("<font color=\"#FF0000\">\uffe5%s</font>", String.valueOf(cnyOfferPrice))));
        break;
      default:
    	spanned = Html.fromHtml(getContext().getString(R.string.upgrade_to_the_powersaving_user, 
        		    String.format("<font color=\"#FF0000\">\uffe5%s</font>", String.valueOf(cnyPrice))));
      }
    }
    return spanned;
  }

  /**
   * The payment button forwards mode and price as extras and dismisses. The store button opens the
   * decoded URL. Any other view is ignored.
   */
  public final void onClick(View paramView)
  {
    if (paramView.getId() == R.id.payButton)
    {
      String language = getContext().getResources().getConfiguration().locale.getLanguage();
      Intent intent = new Intent(getContext(), PayWebViewActivity.class);
      intent.putExtra("android.intent.extra.MODE_TYPE", this.mode);
      // Sent as a float extra, so the receiving activity has to read it as a float.
      intent.putExtra("android.intent.extra.MODE_PRICE", this.price);
      getContext().startActivity(intent);
      dismiss();
    }
    else
    {
      if (paramView.getId() != R.id.taobaoButton)
        return;
      // Taobao URL
      try
      {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(taobaoUrl));
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because a dialog's context need not
        // be an activity. 67108864 is FLAG_ACTIVITY_CLEAR_TOP.
        intent.addFlags(268435456);
        intent.addFlags(67108864);
        getContext().startActivity(intent);
      }
      catch (Exception ex)
      {
        CustomizeToast.makeText(getContext(), R.string.can_not_run_this_app, 0, R.drawable.dialog_alert_icon)
          .show();
      }
      dismiss();
    }
  }
}
