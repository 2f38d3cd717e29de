/*
 * Listens for the system broadcast that closes system dialogs and turns its "reason" extra into
 * home, recent-apps or lock callbacks. Calls must come in this order: setOnHomePressedListener
 * creates the receiver, startWatch registers it, and stopWatch unregisters it. Until a listener is
 * set, startWatch and stopWatch do nothing, because the receiver is still null.
 */
package com.dravelin.CTID.utilty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeWatcher
{
    static final String TAG = "HomeWatcher";
    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerRecevier mRecevier;


    public InnerRecevier getmRecevier() {
        return mRecevier;
    }

    public void setmRecevier(InnerRecevier mRecevier) {
        this.mRecevier = mRecevier;
    }

    // 回调接口
    public interface OnHomePressedListener
    {
        public void onHomePressed();
        public void onLockPressed();
    }

    public HomeWatcher(Context context)
    {
        mContext = context;
        // The filter matches only ACTION_CLOSE_SYSTEM_DIALOGS, so onReceive sees no other action.
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    // 设置监听
    public void setOnHomePressedListener(OnHomePressedListener listener)
    {
        mListener = listener;
        // A new receiver is created on each call and replaces the one held before.
        mRecevier = new InnerRecevier();
    }

    // 开始监听，注册广播
    public void startWatch()
    {
        if (mRecevier != null)
        {
            mContext.registerReceiver(mRecevier, mFilter);
        }
    }

    // 停止监听，注销广播
    public void stopWatch()
    {
        if (mRecevier != null)
        {

            // Context.unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, so stopWatch must follow a startWatch.
            mContext.unregisterReceiver(mRecevier);
        }
    }

    // 广播接收者
    class InnerRecevier extends BroadcastReceiver
    {
        /**
         * The name of the extra that carries why the system dialogs were closed.
         */
        final String SYSTEM_DIALOG_REASON_KEY = "reason";

        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // 如果是action是关闭系统对话框,则根据reason判断按键
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if(Intent.ACTION_SCREEN_OFF.equals(action)){
                    mListener.onLockPressed();
                }
                // The reason "lock" is matched in any letter case, for example "Lock", and leads
                // to onLockPressed.
                if (reason != null
                        && reason.equalsIgnoreCase("lock")) {

                        mListener.onLockPressed();

                }

                // The reasons "homekey" and "recentapps" both call onHomePressed. Any other
                // reason, such as "globalactions", triggers neither branch.
                if (reason != null && mListener != null)
                {
                    if (reason
                            .equals(SYSTEM_DIALOG_REASON_HOME_KEY))
                    {
						// 按home键
                        mListener.onHomePressed();
                    }
                    if (reason
                            .equals(SYSTEM_DIALOG_REASON_RECENT_APPS))
                    {
						// 最近任务键
                        mListener.onHomePressed();
                    }
                }
            }

        }
    }

}
