/*
 * Sells paid features (VIP, filters, ad removal), recovers earlier purchases for a device account,
 * and redeems and shares activation codes. Clicks pass through startPurchase or startPurchaseFlow,
 * which reads the device accounts and uses the only one directly or asks in a spinner dialog. It
 * then routes by flag: 1, 4 and 5 go to buyCombo, 2 to the recover dialog, and 3 to the restore
 * lookup and then the code dialog. Background checks reply through the handler with codes 1001,
 * 1002, 1004 and 1005. InappPurchaser callbacks report store results, and both paths share the
 * unlockAttempts and recoverAttempts counters. Each successful path ends in updateVipStatus, which
 * redraws the tiles from CameraSettings.
 */
package com.talsabex.camera.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DialogTitle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.jb.zcamera.image.shareimage.ShareImageRenderer;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.background.account.AccountUtils;
import com.talsabex.camera.background.account.LoginChecker;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.config.ConfigManager;
import com.talsabex.camera.common.ImageShareHelper;
import com.talsabex.camera.facebooksdk.FacebookHelper;
import com.talsabex.camera.filterstore.imageloade.BitmapSaver;
import com.talsabex.camera.filterstore.utils.ActivationTasks;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.log.DebugLog;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.utils.AppUtils;
import com.talsabex.camera.utils.KeyboardUtils;
import com.talsabex.camera.utils.PromoUtils;
import com.talsabex.camera.vip.subscription.SVipActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Extends the themed base activity so onThemeChanged and onColorChanged can recolor the top bar,
 * back button, title and recover button.
 */
public class VipMainActivity extends CustomThemeActivity{
	
	/**
	 * Intent extra key for the standalone flag; startVipAcitivity writes it and onCreate reads it.
	 */
	public static final String IS_MAIN_ENTER = "";
	/**
	 * When false, back (key or button) opens MainActivity and finishes; when true, back finishes
	 * normally or lets the share helper consume it first.
	 */
	private boolean isStandalone;

	private View topPanel;
	private ImageView backButton;
	/**
	 * Buy type used only by the account-login tile; purchaseWithAccount passes it to
	 * PurchaseParams.create like the other types.
	 */
	public static final int TYPE_BUY_TEST_FLAG = 999;

	/**
	 * Written by startPurchase (tile clicks) and chooseGoogleAccount; onSubscriptionActive reads
	 * it to decide whether another purchase is needed, and purchaseWithAccount passes it to
	 * PurchaseParams. It stays -1 until the first click.
	 */
	private int buyType = -1;// 标记要购买的类型（普通vip、付费过滤器、去广告）
	/**
	 * Set in onDestroy; the dialog helpers check it so no progress dialog is shown or dismissed on
	 * a destroyed activity.
	 */
	private boolean destroyed = false;
	
	/**
	 * Holds the trimmed code last submitted; both share paths append it to the share text.
	 */
	private String activationCode = "";// 标记激活码
	/**
	 * Set only when back closes the recover dialog; it stops onRecoverSuccess from redrawing the
	 * tiles.
	 */
	private boolean recoverCancelled = false;
	/**
	 * Shared by the server check (handler code 1002) and the store query callback; the second
	 * failure from either source closes the recover dialog.
	 */
	private int recoverAttempts = 0;// 标记恢复次数
	/**
	 * Counts negatives from both the server check (code 1004) and the store query; startPurchase
	 * and dismissLoadingDialog reset it to 0.
	 */
	private int unlockAttempts = 0; // 查询订阅的状态次数（达到2次仍然没有结果，则根据用户的账号进行下一步）
	/**
	 * Set at the end of onSubscriptionActive so a later 1004 reply is ignored and cannot start the
	 * follow-up purchase a second time.
	 */
	private boolean purchaseDone = false;

	/**
	 * These values double as startPurchaseFlow flags, which also uses 2 for recover and 3 for the
	 * code lookup, so new types must avoid 2 and 3.
	 */
	public static final int TYPE_BUY_VIP_FLAG = 1;
	public static final int TYPE_BUY_ADS_FLAG = 4;
	public static final int TYPE_BUY_FILTER_FLAG = 5;
	
	/**
	 * Created while the activity is constructed on the main thread, so this Handler runs on the
	 * main looper and its callbacks may touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Activation reply: arg1 == 1 means the code was accepted; the activate button is
			// re-enabled in either case.
			if (msg.what == 1001) {
				activateButton.setClickable(true);
				if (msg.arg1 == 1) {
					onActivationSuccess();
				} else {
					showActivationError();
				}
			} else if (msg.what == 1002) {
				recoverButton.setClickable(true);
				handleRecoverResult(msg);
			} else if (msg.what == 1004) {
				buyAdsLayout.setClickable(true);
				if (!purchaseDone) {
					handleCheckResult(msg);
				}
			}else if (msg.what == 1005) {
				handleRestoreResult(msg);
			}
		}
	};

	private boolean recoverFailed = false;
	private Dialog recoverDialog;
	/**
	 * Device account names filled by startPurchaseFlow; the same array reference is handed to
	 * ActivationTasks and to the spinner adapter.
	 */
	private String[] accounts = null;

	/**
	 * One lazily created instance shared by every purchase path; each operation calls setParams
	 * first, so it replaces whatever params the previous operation set.
	 */
	private InappPurchaser purchaser = null;
	/**
	 * Replaced on each showLoadingDialog call, so dismissLoadingDialog closes only the most recent
	 * one.
	 */
	private ProgressDialog loadingDialog;

	// activation code dialog

	private AlertDialog activationDialog;
	/**
	 * Non-null only after showActivationDialog has run; showActivationError treats it as proof
	 * that the dialog's views are bound.
	 */
	private View activationView;
	private TextView titleText;
	private ProgressBar activationProgress;
	private EditText codeInput;
	private TextView codeError, privacyText;
	private Button confirmButton, activateButton;
	
	/**
	 * Built on first use and shown again on later calls, so its text keeps the code that was
	 * current when it was built.
	 */
	private AlertDialog fbDialog;
	
	/**
	 * Rendered once; while non-null, ShareImageTask skips rendering and writing and shares the
	 * file already saved at the path.
	 */
	private Bitmap shareBitmap;
	ProgressDialog shareProgressDialog;
	private ImageShareHelper imageShareHelper;
	private FacebookHelper facebookShare;
	private CallbackManager callbackManager;
	
	private ImageView adBanner;
	private View svipLayout;
	private RelativeLayout buyVipLayout, buyFilterLayout, buyAdsLayout, googleLoginLayout;
	private TextView vipPriceText, filterPriceText, adsPriceText;
	private ImageView vipCheckIcon, filterCheckIcon, adsCheckIcon, promoIcon, recoverButton, saleBadge;
	private Dialog spinnerDialog;
	/**
	 * Guards purchaseWithAccount so only one purchase runs at a time; the purchase callback clears
	 * it, and startPurchase resets it.
	 */
	private boolean activating = false;

	private TextView privacyAgreementText;
	private CheckBox agreeCheckBox;
	private Activity activity;
	/**
	 * Account picked in startPurchaseFlow or the spinner; used by the subscription fallback, the
	 * restore lookup and the activation dialog.
	 */
	private String selectedAccount = "";
	/**
	 * Binds views and wires clicks, then draws the owned state from settings and starts the async
	 * price query. onThemeChanged runs last because it dereferences topPanel, backButton,
	 * titleText and recoverButton, which must already be bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ke);
        topPanel=findViewById(R.id.acg);
        // A missing extra means not standalone, so back returns to MainActivity.
        isStandalone = getIntent().getBooleanExtra(IS_MAIN_ENTER, false);
        // Static, so the value outlives this instance; -1 when the extra is absent, which is the
        // case pickComboSku skips.
        mBuyEnterType = getIntent().getIntExtra("enter_name", -1);
        imageShareHelper=new ImageShareHelper(this);
        EventTracker.trackEvent("vip_main");
        //init facebook
        facebookShare = new FacebookHelper(this);
        // Kept so onActivityResult can forward every result to the Facebook SDK callback.
        callbackManager = facebookShare.getCallbackManager();
        activity = this;
        privacyAgreementText = findViewById(R.id.acj);
        agreeCheckBox = findViewById(R.id.aci);
        googleLoginLayout= findViewById(R.id.ag2);
        buyVipLayout = findViewById(R.id.ag8);
        buyFilterLayout = findViewById(R.id.agh);
        buyAdsLayout = findViewById(R.id.agd);
        svipLayout = findViewById(R.id.agl);
        vipPriceText = findViewById(R.id.agb);
        filterPriceText = findViewById(R.id.agj);
        adsPriceText = findViewById(R.id.agf);
        vipCheckIcon = findViewById(R.id.agc);
        filterCheckIcon = findViewById(R.id.agk);
        adsCheckIcon = findViewById(R.id.agg);
        promoIcon = findViewById(R.id.agi);
        saleBadge = findViewById(R.id.aga);
        adBanner = findViewById(R.id.ag0);
        backButton=findViewById(R.id.ah0);
		// Same back rule as onKeyDown, minus the share helper check.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isStandalone){
		        	returnToMain();
		        }else{
		        	finish();
                }
			}
		});
        titleText=findViewById(R.id.ah1);
        recoverButton = findViewById(R.id.ah2);

        // Skips the agreement checkbox and buys with the first device account using
        // TYPE_BUY_TEST_FLAG.
        googleLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Google账号登录
				chooseGoogleAccount();
			}
        });

        buyVipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//开始购买服务
				startPurchase(TYPE_BUY_VIP_FLAG);
			}
		});
        
        buyFilterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPurchase(TYPE_BUY_FILTER_FLAG);
			}
		});
        
        buyAdsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPurchase(TYPE_BUY_ADS_FLAG);
			}
		});

        // Requires a logged-in user and then the agreement checkbox. The button stays disabled
        // until a recover result, a failed store query, the account spinner or onResume re-enables
        // it.
        recoverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!LoginChecker.isLoggedIn(activity)){
					Toast.makeText(activity, getResources().getString(R.string.uf), Toast.LENGTH_LONG).show();
				}else{
					EventTracker.trackEvent("vip_click_recover");
					boolean checked = agreeCheckBox.isChecked();
					if(checked){
						recoverButton.setClickable(false);
						
						// Restarts the two-failure count so earlier attempts cannot close the new
						// dialog early.
						recoverAttempts = 0;
						
						startPurchaseFlow(2);
					}else{
						Toast.makeText(activity, getResources().getString(R.string.tu), Toast.LENGTH_LONG).show();
					}
				}
					
			}
		});
        
        // the code icon: the activation code (restore lookup, then the code dialog)
        promoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the purchase tiles and recover, this path does not check the agreement
				// checkbox.
				startPurchaseFlow(3);
			}
		});

        svipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SVipActivity.startSVipActivity(VipMainActivity.this, 1, false);
			}
		});
        
        // Must run before the user can tap the agreement link.
        setupAgreementText();
        
        if(PromoUtils.isSaleActive()){
        	adBanner.setImageResource(R.drawable.vip_main_ad5);
        }
        // Runs synchronously from cached settings; loadSkuDetails fills the price labels later,
        // when the store answers.
        updateVipStatus();
        loadSkuDetails();
        
        onThemeChanged();
	}
	
	/**
	 * 根据购买类型选出连招产品ID（目前未使用）
	 * @param gAccount 
	 */
	private void pickComboSku(int buyFlag, String gAccount){
		// Only when an enter_name extra was given: VIP maps to the sale or normal combo depending
		// on whether a sale is active, and ads and filter map to their own combo SKUs.
		boolean isABTest = mBuyEnterType != -1; 
		if(isABTest) {
			String sku = "";
			boolean isSale = PromoUtils.isSaleActive();
			if(buyFlag == VipMainActivity.TYPE_BUY_VIP_FLAG) {
				sku = isSale ? "com.talsabex.camera.combo.sale" : "com.talsabex.camera.combo.normal";
			}else if(buyFlag == VipMainActivity.TYPE_BUY_ADS_FLAG) {
				sku = "com.talsabex.camera.combo.ads";
			}else if(buyFlag == VipMainActivity.TYPE_BUY_FILTER_FLAG) {
				sku = "com.talsabex.camera.combo.filter";
			}
			
			if(!TextUtils.isEmpty(sku)) {
				
			}
		}
	}


	/**
	 * 跟新VIP状态
	 */
	private void updateVipStatus(){
		if(CameraSettings.isVip()){
			//已经是VIP，屏蔽按钮
			vipPriceText.setVisibility(View.GONE);
			vipCheckIcon.setVisibility(View.VISIBLE);
			buyVipLayout.setClickable(false);
			buyVipLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
			buyFilterLayout.setClickable(false);
			buyFilterLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
			buyAdsLayout.setClickable(false);
			buyAdsLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
			
			recoverButton.setVisibility(View.GONE);
		}else{
			//单买了过滤器或去广告服务的用户，屏蔽对应按钮
			if(PromoUtils.isSaleActive()){
				saleBadge.setVisibility(View.VISIBLE);
			}
			// Filters count as owned whether bought or unlocked.
			if(CameraSettings.isFilterBought() || CameraSettings.isFilterUnlocked()){
				filterPriceText.setVisibility(View.GONE);
				buyFilterLayout.setClickable(false);
				buyFilterLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
				filterCheckIcon.setVisibility(View.VISIBLE);
			}
			if(CameraSettings.isAdsRemoved()){
				adsCheckIcon.setVisibility(View.VISIBLE);
				adsPriceText.setVisibility(View.GONE);
				buyAdsLayout.setClickable(false);
				buyAdsLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
			}
			
			if(CameraSettings.isVip() && (CameraSettings.isFilterBought() || CameraSettings.isFilterUnlocked())){
				recoverButton.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 开始购买
	 * @param buyFlag VIP/过滤器/去广告
	 */
	private void startPurchase(int buyFlag){
		buyType = buyFlag;
		unlockAttempts = 0;
		purchaseDone = false;
		activating = false;

		boolean checked = agreeCheckBox.isChecked();
		if(checked){
			startPurchaseFlow(buyFlag);
		}else{
			Toast.makeText(activity, getResources().getString(R.string.tu), Toast.LENGTH_LONG).show();
		}
	}
	
    @Override
	protected void onRestart() {
		super.onRestart();	
	}
	
    /**
     * Re-enables recover so a button disabled during a pending recover is usable again when the
     * activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        recoverButton.setClickable(true);
    }
    
	/**
	 * Marks the activity destroyed before disposing the shared purchaser, so later dialog helpers
	 * do nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (purchaser != null) {
			purchaser.dispose();
		}
	}
	
    /**
     * Every result goes to the Facebook callback first. Code 1009 goes to the purchaser. Code 1003
     * with result 1001 redraws when its vip_result extra is true. Any other case falls to the last
     * two branches; for example, request 1003 with RESULT_OK opens the Facebook share dialog, and
     * RESULT_CANCELED starts the local image share.
     */
    @Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   		super.onActivityResult(requestCode, resultCode, data);
   		callbackManager.onActivityResult(requestCode, resultCode, data);
   		if (requestCode == 1009) {
   			if (purchaser != null) {
   				purchaser.handleActivityResult(requestCode, resultCode, data);
   			}
   		} else if (requestCode == 1003 && resultCode == 1001) {
			if (data.getBooleanExtra("vip_result", false)) {
				onPurchaseSuccess();
			}
   		} else if (resultCode == Activity.RESULT_OK) {
   			showFacebookShareDialog();
   		}else if(resultCode == Activity.RESULT_CANCELED){
   			//cancel activation code share
   			shareCodeLocally();
   		}
    }
 	
 	/**
 	 * Only redraws; the purchase state itself comes from CameraSettings.
 	 */
 	private void onPurchaseSuccess() {
 		updateVipStatus();
 	}
 	

 	/**
 	 * Creates a new dialog each call and drops the old reference; skipped once destroyed.
 	 */
 	private void showLoadingDialog() {
 		// show loading dialog
 		if (!destroyed) {
 			loadingDialog = new ProgressDialog(this);
 			loadingDialog.setMessage(getString(R.string.ts));
 			loadingDialog.show();
 		}
 	}

 	private ProgressDialog waitDialog;
 	/**
 	 * Shown by loadAccountPurchases and closed by handleRestoreResult.
 	 */
 	private void showWaitDialog(){
 		if (!destroyed) {
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.ty));
			waitDialog.show();
 		}
 	}

 	private void dismissWaitDialog(){
 		if (waitDialog != null) {
			waitDialog.dismiss();
 		}
 	}
 	/**
 	 * Also resets unlockAttempts, so after the loading dialog closes a fresh pair of negatives is
 	 * needed to reach the fallback again. Does nothing once destroyed.
 	 */
 	private void dismissLoadingDialog() {

 		if (!destroyed) {
 			unlockAttempts = 0;
 			if (loadingDialog != null) {
 				loadingDialog.dismiss();
 			}
 		}
 	}
 	
 	/**
 	 * Starts two independent checks, the server check (code 1002) and the store query, which share
 	 * recoverAttempts. The first success or the second failure closes the dialog; for example,
 	 * server fails (1), then store fails (2), and onRecoverSuccess runs.
 	 */
 	private void showRecoverDialog(String gAccount) {
 		recoverAttempts = 0;
 		recoverFailed = false;
 		recoverCancelled = false;	
 		
 		restorePurchases();
 		startInAppPurchase(gAccount);
 		
		recoverDialog = new Dialog(this, R.style.mf);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.kf, null);
		recoverDialog.setContentView(dialogView);
		// Not cancelable, so only the bindBackKey listener closes it by back, and that listener
		// also sets recoverCancelled.
		recoverDialog.setCancelable(false);
		recoverDialog.show();
		
		bindBackKey(3, recoverDialog);
 	}
 	
 	/**
 	 * The span covers only the second string, from str1.length() to the end; for example, a
 	 * 10-char prefix and an 8-char link give span 10 to 18. LinkMovementMethod is required for the
 	 * span's onClick to fire.
 	 */
 	private void setupAgreementText() {
 		String str1 = getString(R.string.ua);
 		String str2 = getString(R.string.ub);
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            	startWebBrDescInSelfBrowser();
            }
        };
        
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(str1).append(str2);
        builder.setSpan(termsSpan, str1.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyAgreementText.setText(builder);
        privacyAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }
 	
 	/**
 	 * Opens the agreement screen with a loading indicator and no initial focus.
 	 */
 	public void startWebBrDescInSelfBrowser( ) {
		Intent intent = new Intent(this, VipAgreeActivity.class);
		intent.putExtra("show_loading", true);
		intent.putExtra("request_focus", false);
		startActivity(intent);
	}
 	
 	/**
 	 * setContentView runs after show() so the custom layout replaces the window content the
 	 * AlertDialog installs when shown. Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets
 	 * the soft keyboard attach to the code field. The view fields are rebound on every call, and
 	 * handler code 1001 relies on activateButton bound here.
 	 */
 	private void showActivationDialog(final String gAccount) {
        try{
        	activationDialog = new AlertDialog.Builder(this, R.style.d3).create();
        	activationDialog.setCancelable(true);
        	activationDialog.setCanceledOnTouchOutside(false);
        	activationDialog.show();
        	
        	Window window = activationDialog.getWindow();
    		window.setContentView(R.layout.kd);
    		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
        	
    		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    		
    		activationView = window.findViewById(R.id.g5);
    		DialogTitle title = (DialogTitle) window.findViewById(com.hp.mss.hpprint.R.id.title);
    		codeInput = (EditText) window.findViewById(R.id.afv);
    		codeError = (TextView) window.findViewById(R.id.afw);
    		privacyText = (TextView) window.findViewById(R.id.afx);
    		confirmButton = (Button) window.findViewById(R.id.i1);
    		activateButton = (Button) window.findViewById(R.id.rl);
    		activationProgress = (ProgressBar) window.findViewById(R.id.afy);
    		
    		title.setText(R.string.tw);
    		confirmButton.setText(R.string.tx);
    		activateButton.setText(R.string.u5);
    		codeInput.setText("");

            // The trailing space separates the prompt from the link text, which is the only part
            // the span covers.
            String str1 = getString(R.string.u0) + " ";
            String str2 = getString(R.string.u1);
            ClickableSpan termsSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                	AppUtils.openPrivacyPage(activity);
                }
            };
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(str1).append(str2);
            builder.setSpan(termsSpan, str1.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyText.setText(builder);
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());	        
            
    		// Only closes the dialog; an activation already sent still replies to handler code
    		// 1001 and can trigger the share flow.
    		confirmButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
			    	activationDialog.dismiss();
		    		KeyboardUtils.hideKeyboard(VipMainActivity.this, codeInput);
	        	}
	        });
    		activateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Input is trimmed; blank input shows the error without sending a request.
					String text = codeInput.getText().toString().trim();
					if (!TextUtils.isEmpty(text)) {
						EventTracker.trackEvent("vip_click_activation");
						//隐藏error
						codeError.setVisibility(View.GONE);
						//显示progress
						activationProgress.setVisibility(View.VISIBLE);
						//防多次点击
						activateButton.setClickable(false);
						// Stored before the request so both share paths can add it to their text.
						activationCode = text;
						activateWithAccount(text, gAccount);
					} else {
						codeError.setVisibility(View.VISIBLE);
					}
				}
			});
			
    		codeInput.setFocusable(true);
    		codeInput.setFocusableInTouchMode(true);
    	    codeInput.requestFocus();
    	    KeyboardUtils.showKeyboard(this, codeInput);
			
        }catch(Exception e){
        	if (DebugLog.isEnabled()) {
				DebugLog.error("vipmain", "vip main showActivationCodeDialog : ", e);
			}
        }
	}
    
    /**
     * Non-back keys pass through. Back opens MainActivity when not standalone; standalone, the
     * share helper may consume it first.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode != KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}
		if(!isStandalone){
        	returnToMain();
        	return false;
        }else{
        	if(imageShareHelper.handleBack()){
        		return true;
        	}
        	return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Returning false after dismissing lets the key continue to default handling. Type 3 (recover)
     * also sets recoverCancelled; type 2 (spinner) only dismisses.
     */
    private void bindBackKey(final int type, Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    if (type == 3) {
                        recoverCancelled = true;
                    }
                }
                return false;
            }
        });
    }
    
	/**
	 * Finishing after the start keeps this screen off the back stack.
	 */
	private void returnToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void activateWithAccount(String activationCode, String gAccount) {
		// The reply arrives as handler code 1001 with arg1 == 1 on success.
		ActivationTasks.activate(activity, activationCode, gAccount, handler, 1001);
	}

	/**
	 * Same server call as checkSubscriptionStatus; only the reply code (1002) differs, and that
	 * code makes the handler treat it as a recover result.
	 */
	private void restorePurchases() {
	    ActivationTasks.checkPurchases(activity, accounts, handler, 1002);
	}
	
	private void checkSubscriptionStatus() {
	    // Reply code 1004 makes the handler count it toward the subscription fallback.
	    ActivationTasks.checkPurchases(activity, accounts, handler, 1004);
	}

	private void loadAccountPurchases() {
		// The wait dialog opened here is closed by handleRestoreResult when code 1005 arrives.
		showWaitDialog();
	    ActivationTasks.restorePurchases(activity, accounts, handler, 1005);
	}

	// ----------------------------------------------------
	// --------------------purchase methods----------------
	// ----------------------------------------------------
	private void startInAppPurchase(String gAccount) {
		if (purchaser == null) {
			purchaser = new InappPurchaser(this);
		}
		purchaser.setParams(PurchaseParams.create(-1, false, gAccount));
		purchaser.queryPurchases(true, new InappPurchaser.PurchaseCallback() {

			@Override
			public void onResult(boolean success) {
				if (success) {
					onRecoverSuccess();
				} else {
					//防多次点击
					recoverButton.setClickable(true);
					recoverAttempts += 1;
					if(recoverAttempts >= 2) {
						onRecoverSuccess();
					}
				}
			}
		});
	}

	/**
	 * Store query for the purchase flow, with the second param true. Each failure counts toward
	 * unlockAttempts; for example, server check negative (1) and then this query negative (2)
	 * closes the loading dialog and starts purchaseWithAccount.
	 */
	private void startSubscriptionPurchase(String gAccount) {
		
		if (purchaser == null) {
			purchaser = new InappPurchaser(this);
		}
		purchaser.setParams(PurchaseParams.create(-1, true, gAccount));
		purchaser.queryPurchases(false, new InappPurchaser.PurchaseCallback() {
			@Override
			public void onResult(boolean success) {
				if (success) {
					onSubscriptionActive();
				} else {
					unlockAttempts++;
					//防多次点击
					buyAdsLayout.setClickable(true);
					if (unlockAttempts >= 2) {
						dismissLoadingDialog();
						purchaseWithAccount(selectedAccount);
					}
				}
			}
		});
	}


	/**
	 * If the user is still not VIP after a positive check, it buys the tapped item unless that
	 * item is already owned; the VIP tile always buys. For example, ads tapped with filters owned
	 * but ads not removed launches the ads purchase.
	 */
	private void onSubscriptionActive() {
		dismissLoadingDialog();
		onPurchaseSuccess();
		if(!CameraSettings.isVip()) {
			if(buyType == TYPE_BUY_ADS_FLAG) {
				if(!CameraSettings.isAdsRemoved()) {
					purchaseWithAccount(selectedAccount);
				}
			}else if(buyType == TYPE_BUY_FILTER_FLAG) {
				if(!CameraSettings.isFilterBought()) {
					purchaseWithAccount(selectedAccount);
				}
			}else if(buyType == TYPE_BUY_VIP_FLAG) {
				purchaseWithAccount(selectedAccount);
			}
		}
		
		// Set after any purchase is started, so a later 1004 reply does nothing.
		purchaseDone = true;
	}
	
	private void handleCheckResult(Message msg) { 
		// Counted before arg1 is checked, so the second negative reply, from either source,
		// triggers the fallback.
		unlockAttempts++;
		
		if (msg.arg1 == 1) {
			onSubscriptionActive();
		} else {
			if(unlockAttempts >= 2) { //检查查询次数
				dismissLoadingDialog();
				purchaseWithAccount(selectedAccount);
			}
		}
	}
	
	/**
	 * arg1 == 1 means something is already owned, so the screen redraws; otherwise it asks for an
	 * activation code for the selected account.
	 */
	private void handleRestoreResult(Message msg) {
		dismissWaitDialog();
		if (msg.arg1 == 1) {
			//已拥有vip 或过滤器 或去广告
			updateVipStatus();
		} else {
			showActivationDialog(selectedAccount);
		}
	}

	/**
	 * Success and the second failure both end in onRecoverSuccess, which decides whether to
	 * redraw.
	 */
	private void handleRecoverResult(Message msg) {
		recoverAttempts++;
		if (msg.arg1 == 1) {
			onRecoverSuccess();
		} else {
			if (recoverAttempts >= 2) {
				onRecoverSuccess();
			}
		}
	}

	/**
	 * Runs for both success and exhausted failure; it always closes the dialog but redraws only if
	 * the user did not back out.
	 */
	private void onRecoverSuccess() {
		recoverAttempts = 0;
		if (recoverDialog != null) {
			recoverDialog.dismiss();
		}
		if (!recoverFailed && !recoverCancelled) {
			updateVipStatus();
		}
	}
	
	/**
	 * Closes the code dialog, redraws, then offers a share: a Facebook dialog when that app is
	 * installed, otherwise a locally rendered share image.
	 */
	private void onActivationSuccess(){
		// dismiss dialog
		if(activationDialog != null){
			activationDialog.dismiss();
		}
		onPurchaseSuccess();
		//Facebook share
		if(ShareImageTools.isFacebookInstalled(this)){
 			showFacebookShareDialog();
 		}else{
 			shareCodeLocally();
 		}
 
	}
	
	/**
     * 分享到Facebook
     */
    private void showFacebookShareDialog() {
		if(codeInput == null){
			return;
		}
		String text = codeInput.getText().toString().trim();
		if(TextUtils.isEmpty(text)){
			return;
		}
    	EventTracker.trackEvent("vip_free_fb");
    	if(fbDialog == null){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.sv_share_facebook);
            View layout = getLayoutInflater().inflate(R.layout.kb, null,
                    false);
            ImageView imageview_share = layout.findViewById(R.id.afp);
			TextView textview_share = layout.findViewById(R.id.afq);
			
		    String shareTitle = getResources().getString(R.string.um);
		    String shareContent = getResources().getString(R.string.un);
		    
		    imageview_share.setImageResource(R.drawable.facebook_sdk_share_imgo);
		    textview_share.setText(shareTitle + "\n" + shareContent + activationCode);

            builder.setView(layout);

            builder.setPositiveButton(R.string.nc, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                	EventTracker.trackEvent("vip_free_fb_cfm");
                	fbDialog.dismiss();
                	shareCodeToFacebook();
                }

            });

            builder.setNegativeButton(R.string.nb, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                	EventTracker.trackEvent("vip_free_fb_can");
                    fbDialog.dismiss();
                    shareCodeLocally();
                }

            });
            fbDialog = builder.create();
            fbDialog.setCancelable(true);
            fbDialog.setCanceledOnTouchOutside(false);
            fbDialog.show();
    	}else{
    		fbDialog.show();
    	}
    }
    
    /**
     * The shared text is the code message, then ". ", then the title; the link and an empty title
     * go to FacebookHelper.
     */
    private void shareCodeToFacebook(){
       	
       	String shareTitle = getResources().getString(R.string.um);
 		String text = getResources().getString(R.string.un) + activationCode;
 		String shareContent =  text +". " + shareTitle;
 		String linkUrl = "http://photoapp.example/#fb_activation_code";
 		String title = "";
 		
 		facebookShare.shareLink(title, linkUrl, shareContent,  null);
    }
    
    /**
     * Same guard as the Facebook path. ShareImageTask receives the save path, title and text as
     * params[0], params[1] and params[2].
     */
    private void shareCodeLocally(){

    	if(codeInput == null){
			return;
		}
		String text = codeInput.getText().toString().trim();
		if(TextUtils.isEmpty(text)){
			return;
		}
    	
    	EventTracker.trackEvent("vip_free_local");
    	String shareTitle = getResources().getString(R.string.um);
    	String shareText = getResources().getString(R.string.un) + activationCode;
    	String saveFilePath = BitmapSaver.getShareImagePath();
    	new ShareImageTask().execute(saveFilePath, shareTitle, shareText);
    }
    
    
    // ----------------------------------------------------
    // --------------------gmail login methods---------------------
    // ----------------------------------------------------
    private void chooseGoogleAccount(){
    	try {		    
		    // check account
		    Object[] oauthAccounts = AccountUtils.getAccounts(this);
		    boolean hasAccount = false;
		    if(oauthAccounts != null && oauthAccounts.length > 0){
		    	hasAccount = true;
		    	accounts = new String[oauthAccounts.length];
		    	if(accounts.length >= 1){
		    		// getDeclaredField only finds a field declared on the exact runtime class of
		    		// the account object; if it is absent, the exception is caught below.
		    		String temp = (String)oauthAccounts[0].getClass().getDeclaredField("name").get(oauthAccounts[0]);
		    		buyType = TYPE_BUY_TEST_FLAG;
		    		purchaseWithAccount(temp);
			    }else{
			    	Toast.makeText(this, "没有google帐号", Toast.LENGTH_LONG).show();	
			    }
		    }
		    
		    if(!hasAccount){
		    	Toast.makeText(this, "没有google帐号", Toast.LENGTH_LONG).show();
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
    	
    }
    
    // ----------------------------------------------------
	// --------------------gmail auth methods---------------------
	// ----------------------------------------------------
    /**
	 * 先判断是否有账号，如果有，就根据账号的个数进行各自的方法
	 * @param flag
	 */
	private void startPurchaseFlow(int flag) {
		try {
            // check account
            Object[] oauthAccounts = AccountUtils.getAccounts(this);
            boolean hasAccount = false;
            if (oauthAccounts != null && oauthAccounts.length > 0) {
                hasAccount = true;
                accounts = new String[oauthAccounts.length];
                if (accounts.length == 1) {
                    String temp = (String) oauthAccounts[0].getClass()
                            .getDeclaredField("name").get(oauthAccounts[0]);
                    accounts[0] = temp;
    				if(flag == TYPE_BUY_ADS_FLAG || flag == TYPE_BUY_FILTER_FLAG || flag == VipMainActivity.TYPE_BUY_VIP_FLAG) {
    					pickComboSku(flag, temp);
    					// Stored before buyCombo because the subscription fallback and
    					// onSubscriptionActive purchase with selectedAccount.
    					selectedAccount = temp;
                		buyCombo(temp);
                	}else if (flag == 2) {
                    	showRecoverDialog(temp);
                    }else if(flag == 3){
                    	selectedAccount = temp;
                    	loadAccountPurchases();
                    }
                } else {
                	
                	for (int i = 0; i < oauthAccounts.length; i++) {
                		
                		String temp = (String) oauthAccounts[i].getClass()
                				.getDeclaredField("name").get(oauthAccounts[i]);
                        accounts[i] = temp;
                    }
                	// Called with the first account before the user picks one.
                	pickComboSku(flag, accounts[0]);
                	showAccountSpinner(flag);
                }
            }
            
            if(!hasAccount){
            	Toast.makeText(activity, getResources().getString(R.string.ue), Toast.LENGTH_LONG).show();	
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Skipped entirely while another purchase is running. Sale status is sampled now and stored
	 * through SaleStatus, so the params reflect the promo state at tap time. The
	 * pref_save_vip_flag value is cleared before the purchase starts.
	 */
	private void purchaseWithAccount(String gAccount){
		if (purchaser == null) {
			purchaser = new InappPurchaser(this);
		}
		if(!activating){
			activating = true;
			
			ConfigManager.putValue("pref_save_vip_flag", false);
			
			boolean sale = PromoUtils.isSaleActive();
			SaleStatus.setSale(sale);
			
			purchaser.setParams(PurchaseParams.create(this.buyType, SaleStatus.isSale(), gAccount));
			purchaser.purchase(new InappPurchaser.PurchaseCallback() {
				@Override
				public void onResult(boolean success) {
					activating = false;
					if(success){
						Toast.makeText(activity, getString(R.string.tv), Toast.LENGTH_SHORT).show();
						//更新用户的vip状态
						onPurchaseSuccess();
					}else{
						Toast.makeText(activity, getString(R.string.tt), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Hides the spinner and shows the error only if the code dialog's views were bound.
	 */
	private void showActivationError() {
		// show error rl
		if(activationView != null){
			codeError.setVisibility(View.VISIBLE);
			activationProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Re-enables recover so choosing None does not leave the button disabled. The container is
	 * screen width minus 20dp; for example, 1080px at density 3 gives 1080 - 60 = 1020px. The
	 * Spinner reports its initial position 0 on layout, so selectedAccount defaults to the first
	 * account.
	 */
	private void showAccountSpinner(final int type){
		//防多次点击
		recoverButton.setClickable(true);
		spinnerDialog = new Dialog(this, R.style.mf);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.kh, null);
		spinnerDialog.setContentView(dialogView);
		spinnerDialog.setCancelable(false);
		spinnerDialog.show();
		
		LinearLayout spinnerContainer = dialogView.findViewById(R.id.agm);
		Spinner spinner = dialogView.findViewById(R.id.agv);
		Button noneButton = dialogView.findViewById(R.id.agw);
		Button nextButton = dialogView.findViewById(R.id.agx);
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels - dpToPx(20);
		spinnerContainer.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
		//set list adapter
		AccountListAdapter accAdapter =  new AccountListAdapter(activity, accounts);
		spinner.setAdapter(accAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectedAccount = accounts[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		noneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spinnerDialog.dismiss();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinnerDialog.dismiss();
				
				// Routes exactly like startPurchaseFlow; for flag 3, loadAccountPurchases relies
				// on selectedAccount already set by the spinner.
				if(type == TYPE_BUY_ADS_FLAG || type == TYPE_BUY_FILTER_FLAG || type == VipMainActivity.TYPE_BUY_VIP_FLAG) {
            		buyCombo(selectedAccount);
            	}else if (type == 2) {
	            	showRecoverDialog(selectedAccount);
            	}else if(type == 3){
                	loadAccountPurchases();
            	}
			}
		});
		
		bindBackKey(2, spinnerDialog);
	}

	/**
	 * Store setup must finish before any query. On success it shows the loading dialog and starts
	 * two checks at once, the server check (1004) and the store query, whose negatives share
	 * unlockAttempts.
	 */
	private void buyCombo(final String gAccount){
		if (purchaser == null) {
			purchaser = new InappPurchaser(this);
		}
		purchaser.startSetup(new InappPurchaser.InitCallback() {
			@Override
			public void onInitFinished(boolean result) {
				if (result) {
					//show loading
					showLoadingDialog();
					checkSubscriptionStatus();
					startSubscriptionPurchase(gAccount);
				} else {
					String info = getString(R.string.o3);
					Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * Setup comes first; prices are requested only after it succeeds.
	 */
	private void loadSkuDetails() {
		if (purchaser == null) {
			purchaser = new InappPurchaser(this);
		}
		purchaser.startSetup(new InappPurchaser.InitCallback() {
			@Override
			public void onInitFinished(boolean success) {
				if (success) {
					fetchComboPrices();
				} else {
					String info = getString(R.string.o3);
					Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	//获取连接套餐价格
	String vipPrice = "";
	String adsPrice = "";
	String filterPrice = "";
	/**
	 * Requests all four combo SKUs. Each entry is read inside its own try, so one bad entry does
	 * not stop the rest. The labels are updated only when the list is non-empty.
	 */
	private void fetchComboPrices() {
		if (purchaser == null) {
			purchaser = new InappPurchaser(this);
		}
		ArrayList<String> skus = new ArrayList<String>();
		skus.add("com.talsabex.camera.combo.normal");
		skus.add("com.talsabex.camera.combo.sale");
		skus.add("com.talsabex.camera.combo.ads");
		skus.add("com.talsabex.camera.combo.filter");
		
		purchaser.setSkus(skus);
		purchaser.querySkuDetails(new InappPurchaser.SkuListCallback() {
			@Override
			public void onSkuDetails(final ArrayList<SkuDetail> details) {
				if (details != null && !details.isEmpty()) {
					for (final SkuDetail skuDetail : details) {
						if (skuDetail != null) {
							try {
								if ("com.talsabex.camera.combo.normal".equals(skuDetail.getSku())) {
									vipPrice = skuDetail.getPrice().trim();
								}else if ("com.talsabex.camera.combo.filter".equals(skuDetail.getSku())) {
									filterPrice = skuDetail.getPrice().trim();
								}else if ("com.talsabex.camera.combo.ads".equals(skuDetail.getSku())) {
									adsPrice = skuDetail.getPrice().trim();
								}else if("com.talsabex.camera.combo.sale".equals(skuDetail.getSku())){
									if (PromoUtils.isSaleActive()) {
										vipPrice = skuDetail.getPrice().trim();
									}
								}
							} catch (Throwable e) {
							}
						}
					}
					
					vipPriceText.setText(vipPrice);
					adsPriceText.setText(adsPrice);
					filterPriceText.setText(filterPrice);
				}
			}
		});
	}

    /**
     * Uses the same array reference as accounts; positions map directly to entries in that array.
     */
    private class AccountListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] accountNames;

        public AccountListAdapter(Context context, String[] accounts) {
        	accountNames = accounts;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return accountNames.length;
        }

        @Override
        public Object getItem(int position) {
            return accountNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are inflated once and recycled through the tag holder. Text size is set only when a
         * row is created, since recycled rows keep it; the background is reset on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.ki, null);
                holder.rowLayout = convertView.findViewById(R.id.agy);
                holder.nameText = convertView.findViewById(R.id.agz);
                holder.nameText.setTextSize(18);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.nameText.setText(accountNames[position]);
            holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            return convertView;
        }

        private class ItemHolder {
            LinearLayout rowLayout;
            TextView nameText;
        }
    }
	

	
	/**
	 * Rounds to whole pixels; for example, 20dp at density 2.0 gives 40px.
	 */
	private int dpToPx(int dp){
		  return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, 
		    getResources().getDisplayMetrics()));
	}
	
    /**
     * Renders the share image off the main thread and returns the file path, or null on failure,
     * for onPostExecute to share.
     */
    class ShareImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(shareProgressDialog == null){ 
                LayoutInflater inflater = getLayoutInflater(); 
                View dialogView = inflater.inflate(R.layout.hr, null, false);
                shareProgressDialog = new ProgressDialog(activity, AlertDialog.THEME_TRADITIONAL);
                shareProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                shareProgressDialog.setCancelable(false);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				params.gravity = Gravity.CENTER;
                shareProgressDialog.show();
                shareProgressDialog.setContentView(dialogView, params);
            } else {
                shareProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Only the first successful run renders and writes; later runs return the same
                // path, so the image keeps the code text from that first run.
                if(shareBitmap == null){
                    shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.facebook_sdk_share_imgo);
                	String title = activity.getResources().getString(R.string.q_);
                	String from = activity.getResources().getString(R.string.sv_share_from);
            		shareBitmap = ShareImageRenderer.render(activity, shareBitmap, params[1], params[2],  R.drawable.ic_camera_main, title, from);
            	
	                File myImgPath = new File(params[0]);
	                // Opening and closing a stream creates the file or truncates it before the
	                // real write.
	                new FileOutputStream(myImgPath).close();
	                FileOutputStream out = new FileOutputStream(myImgPath); 
	                // PNG is lossless, so the quality argument of 100 has no effect on the output.
	                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	                out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the bitmap on failure makes the next run render again instead of
                // sharing a file that was never written.
                shareBitmap = null;
                return null;
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Uri cachedImage = Uri.fromFile(new File(result));
                imageShareHelper.share(recoverButton.getRootView(), cachedImage, null);
            }
            if (shareProgressDialog != null) {
                shareProgressDialog .dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

    }
    

	@Override
	public void onColorChanged(){
		super.onColorChanged();
		// Recolors only the top panel with the current primary color.
		topPanel.setBackgroundColor(getPrimaryColor());
	}
	
    @Override
	public void onThemeChanged() {
		super.onThemeChanged();
		// Loads themed drawables and colors for the top bar, back button, title and recover
		// button; all four must already be bound.
		topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));
		backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
		backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
		titleText.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
		recoverButton.setImageDrawable(getThemeDrawable(R.drawable.vip_recover));
		recoverButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
	}
    
    /**
     * Static, so it keeps the last enter_name value across instances; pickComboSku treats any
     * value other than -1 as an entered type.
     */
    public static int mBuyEnterType = -1;
    /**
     * Users who already own any item (ads removed, filters bought or unlocked, or VIP) get this
     * screen; everyone else is sent to SVipActivity with 1 and false.
     */
    public static void startVipAcitivity(Context context, boolean isStandalone, int vipType) {
    	if(CameraSettings.isAdsRemoved() || CameraSettings.isFilterBought() || CameraSettings.isFilterUnlocked() || CameraSettings.isVip()) {
    		Intent intent = new Intent(context, VipMainActivity.class);
			intent.putExtra(IS_MAIN_ENTER, isStandalone);
			intent.putExtra("enter_name", vipType);
			context.startActivity(intent);
    	}else {
    		SVipActivity.startSVipActivity(context, 1, false);
    	}
	}
}
