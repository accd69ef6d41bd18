/*
 * Reuses the share dialog layout to collect an account and password and sends them through
 * Param.updateSynInstall, with the remember row hidden. PromptDialog params set the labels, a
 * prefilled account, mSource and mConfigId. The share button sends these with the typed
 * credentials after the value-state and input checks. initView must run before showAsDialog, and
 * the button handlers dismiss the mSynDialog that showAsDialog creates.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.api.GameCommunityLogin;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Param;
import cn.telvebex.gamecommunity.resource.PromptDialog;
import cn.telvebex.gamecommunity.resource.ValueState;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public class SynInstallView {

  private Context mContext;
  private View mSynView;
  private Dialog mSynDialog;
  private String mSource;
  /**
   * Value of the order-4 param, sent as the config id of the update request; stays null when
   * absent.
   */
  private String mConfigId;
  private String mAccount;

  public SynInstallView(Context context) {
    mContext = context;
  }

  /**
   * Same lookup as in the share dialog: the category cached under "LoginType" plus the key, its
   * blob if present, otherwise Category.getCategoryIcon.
   */
  private void getTypeIcon(String iconKey, ImageView imageView) {
    final Category mCategory = CommunityActivity.sCategory.get("LoginType" + iconKey);
    if (mCategory != null) {
      if (mCategory.getBlob() != null) {
        imageView.setImageBitmap(Util.getBitmapFromBytes(mCategory.getBlob()));
      } else {
        Category.getCategoryIcon(mContext, imageView, mCategory);
      }
    }
  }

  /**
   * typeId fills the game-id slot of the ValueState built on click, so the check is per app, user,
   * account and type.
   */
  public void initView(final String typeId, final PromptDialog promptDialog) {
    LayoutInflater mLayoutInflater = ((LayoutInflater) mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    mSynView = mLayoutInflater.inflate(ResourcesUtil.getLayout("gc_dialog_login_share"), null);
    ImageView gcIvShareLogo = (ImageView) mSynView.findViewById(ResourcesUtil
            .getId("gcIvShareLogo"));
    final EditText gcEdtAccount = (EditText) mSynView.findViewById(ResourcesUtil
            .getId("gcEdtAccount"));
    final EditText gcEdtPassword = (EditText) mSynView.findViewById(ResourcesUtil
            .getId("gcEdtPassword"));
    Button gcBtnShare = (Button) mSynView.findViewById(ResourcesUtil.getId("gcBtnShare"));
    Button gcBtnReturn = (Button) mSynView.findViewById(ResourcesUtil.getId("gcBtnReturn"));
    TextView gcTvAccount = (TextView) mSynView.findViewById(ResourcesUtil.getId("gcTvAccount"));
    TextView gcTvPassword = (TextView) mSynView.findViewById(ResourcesUtil.getId("gcTvPassword"));
    LinearLayout gcLnlRemember = (LinearLayout) mSynView.findViewById(ResourcesUtil.getId("gcLnlRemember"));
    // Hidden because nothing in this class saves or clears credentials.
    gcLnlRemember.setVisibility(View.GONE);

    getTypeIcon(promptDialog.getIconKey(), gcIvShareLogo);

    // Same order numbers as the share dialog, plus 4 for mConfigId; unknown numbers are skipped.
    for (Param queryResult : promptDialog.getParams()) {
      switch (queryResult.getOrderNum()) {
        case 1: {
          gcTvAccount.setText(queryResult.getCname());
          if (!TextUtils.isEmpty(queryResult.getValue())) {
            gcEdtAccount.setText(queryResult.getValue());
            gcEdtAccount.setSelection(queryResult.getValue().length());
          }
          break;
        }
        case 2: {
          gcTvPassword.setText(queryResult.getCname());
          break;
        }
        case 3: {
          mSource = queryResult.getValue();
          break;
        }
        case 4: {
          mConfigId = queryResult.getValue();
          break;
        }
        case 5: {
          gcBtnShare.setText(queryResult.getCname());
          break;
        }
        case 6: {
          gcBtnReturn.setText(queryResult.getCname());
          break;
        }
      }
    }

    // Replaces the order-1 prefill only when mAccount holds text; empty or null keeps what the
    // params set.
    if (!TextUtils.isEmpty(mAccount)) {
      gcEdtAccount.setText(mAccount);
    }

    gcBtnShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String mDialogAccount = gcEdtAccount.getText().toString();
        String mDialogPassword = gcEdtPassword.getText().toString();

        // If this check or verifyLoginInfo fails, the click does nothing and the dialog stays
        // open. String.valueOf turns a null typeId into the text "null".
        if (GameCommunityMain.isAvailableValueState(
                "key_of_values_state_share",
                new ValueState(GameCommunityMain.getInstance().getAppID(),
                        GameCommunityMain.getInstance().getCurrentUser().getUserId(),
                        mDialogAccount, String.valueOf(typeId)))) {

          if (GameCommunityLogin.verifyLoginInfo(mContext, mDialogAccount,
                  mDialogPassword)) {
            // Dismissed before the request, and there is no progress dialog, so only the final
            // message reports the outcome.
            mSynDialog.dismiss();
          // The action URL is sent as given, without the @...@ app-id swap that the share dialog
          // applies.
          Param.updateSynInstall(promptDialog.getAction(), mDialogAccount, mDialogPassword, mSource, mConfigId,
                  new SimpleCallback() {
                    @Override
                    public void onSuccess(String message) {
                      Util.showMessage(mContext, message);
                    }

                    @Override
                    public void onFailure(String message) {
                      Util.showMessage(mContext, message);
                    }
                  });
          }
        }
      }
    });
    gcBtnReturn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mSynDialog.dismiss();
      }
    });
  }

  /**
   * Builds a new dialog on every call; before initView, mSynView is still null.
   */
  public void showAsDialog(Context context) {
    mSynDialog = new Dialog(context, ResourcesUtil.getStyle("loginDialog"));
    mSynDialog.setContentView(mSynView);
    mSynDialog.setCanceledOnTouchOutside(true);
    mSynDialog.show();
  }

}
