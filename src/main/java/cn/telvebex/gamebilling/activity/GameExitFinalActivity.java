/*
 * Shows an exit-confirmation view as the whole screen and handles its two callbacks: confirming
 * goes back to GameOpenActivity with the userCancelBilling extra set to true, and cancelling
 * closes this screen.
 */
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.GameExitView;

public class GameExitFinalActivity extends Activity
{
    private GameExitView mGameExit;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mGameExit = new GameExitView(this, new GameInterface.GameExitCallback()
        {

            public void onConfirmExit()
            {
                Intent intent = new Intent(GameExitFinalActivity.this, GameOpenActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                // GameOpenActivity in the task, this one included, instead of stacking another
                // copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userCancelBilling", true);
                startActivity(intent);
            }

            public void onCancelExit()
            {
                finish();
            }

        });
        setContentView(mGameExit);
    }

    public void onDestroy()
    {
        super.onDestroy();
        if (mGameExit != null)
        {
            mGameExit.destroySplash();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first resets the view's static ask flag, and then the default handling finishes the
        // activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            GameExitView.setMoreGameAsk(false);
        }
        return super.onKeyDown(keyCode, event);
    }

}
