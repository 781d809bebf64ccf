package zuo.biao.library.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the base activity of the zuo.biao Android library, which no reachable registry
 * serves: only the members this app calls.
 */
public abstract class BaseActivity extends Activity {

    /** This activity, set in onCreate. */
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    public abstract Activity getActivity();

    public View findView(int id) {
        return findViewById(id);
    }

    public View findView(int id, View.OnClickListener listener) {
        View view = findView(id);
        view.setOnClickListener(listener);
        return view;
    }
}
