/*
 * Hosts one DialogPage at a time, whose class name and optional argument Bundle arrive as intent
 * extras. onCreate builds the page by reflection and sets its view, and each lifecycle, result,
 * permission and back callback is then passed on to it. Moving between pages finishes this
 * activity and starts a new instance of the engine's SDK activity class. A static stack of page
 * class and argument pairs serves as the back stack, shared by every instance: forward pushes onto
 * it, backward pops from it, and finish() empties it.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Stack;

/**
 * DialogPage 容器，负责页面的显示、切换跳转以及返回栈的管理。
 */
public class DialogPageActivity extends Activity implements IPageManager {
    /**
     * 传入要显示的DialogPage类名。
     */
    public static final String TAG_CLASS = "class";
    /**
     * 传入Page对象需要的参数。
     */
    public static final String TAG_ARGS = "args";

    private DialogPage currentPage;

    private Class<?> pageClass;
    /**
     * Static so the back stack outlives each activity: forward and backward finish one instance
     * and start another, and the new one must see the same entries.
     */
    private static Stack<DialogPageData> stack = new Stack<>();
    private Bundle args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing TAG_CLASS extra ends the activity and also throws, so every page must be
        // started with a class name.
        if (getIntent().getExtras() == null || !getIntent().hasExtra(TAG_CLASS)) {
            finish();
            throw new NullPointerException("class extra is null");
        }
        try {
            // The named class needs a public no-argument constructor and must extend DialogPage.
            // If the lookup, instantiation or cast fails, the exception is printed, the activity
            // finishes and currentPage stays null, which is why every callback below checks for
            // null.
            pageClass = Class.forName(getIntent().getStringExtra(TAG_CLASS));
            currentPage = (DialogPage) pageClass.newInstance();
            if (getIntent().hasExtra(TAG_ARGS)) {
                // Kept in a field so forward can push the arguments this page was built with onto
                // the back stack.
                args = getIntent().getBundleExtra(TAG_ARGS);
                currentPage.setPageArgs(args);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        if (null != currentPage) {
            // The activity is handed over before onCreateView so the page can use it while
            // building its view; the page's onCreate runs only after the content view is set.
            currentPage.setActivity(this);
            setContentView(currentPage.onCreateView(), currentPage.getLayoutParams());
            currentPage.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (null != currentPage) {
            currentPage.onRestart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != currentPage) {
            currentPage.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != currentPage) {
            currentPage.onResume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (null != currentPage) {
            currentPage.onPause();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (null != currentPage) {
            currentPage.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != currentPage) {
            currentPage.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != currentPage) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != currentPage) {
            currentPage.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != currentPage) {
            currentPage.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != currentPage) {
            currentPage.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void onBackPressed() {
        if (null != currentPage) {
            // Does not call super, so back presses do nothing unless the page reacts, for example
            // by calling backward().
            currentPage.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Any real close of the activity wipes the whole back stack; page switches call
        // super.finish() directly to keep it.
        clearAllPageStack();
        super.finish();
    }

    @Override
    public void forward(final Class<?> pageClass) {
        // The forward overloads without addToBackStack default it to true, and args defaults to
        // null.
        forward(pageClass, null,true);
    }

    @Override
    public void forward(final Class<?> pageClass, Bundle args) {
        forward(pageClass, args,true);
    }

    @Override
    public void forward(Class<?> pageClass, boolean addToBackStack) {
        forward(pageClass, null,addToBackStack);
    }

    @Override
    public void forward(Class<?> pageClass, Bundle args, boolean addToBackStack) {
        // Calls super.finish() so the stack survives. The current page class and args are pushed
        // before the next page starts, so backward rebuilds this exact page.
        super.finish();
        if(addToBackStack){
            stack.push(new DialogPageData(this.pageClass, this.args));
        }
        Intent intent = new Intent(this, MyEngine.getEngine().getSDKActivityClass());
        intent.putExtra(TAG_CLASS, pageClass.getName());
        intent.putExtra(TAG_ARGS, args);
        startActivity(intent);
    }

    @Override
    public void backward() {
        // With history, the top entry is reopened with its saved args; with an empty stack, the
        // default back behaviour applies instead.
        if(!stack.isEmpty()) {
            super.finish();
            DialogPageData data = stack.pop();
            Intent intent = new Intent(this, MyEngine.getEngine().getSDKActivityClass());
            intent.putExtra(TAG_CLASS, data.getPageClass().getName());
            intent.putExtra(TAG_ARGS, data.getArgs());
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void backward(Bundle args) {
        if(!stack.isEmpty()) {
            super.finish();
            DialogPageData data = stack.pop();
            Intent intent = new Intent(this, MyEngine.getEngine().getSDKActivityClass());
            intent.putExtra(TAG_CLASS, data.getPageClass().getName());
            intent.putExtra(TAG_ARGS, args);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void clearPageStack(int number) {
        // Pops at most number entries and stops quietly once the stack is empty; zero or a
        // negative number pops nothing.
        while(number > 0){
            if(!stack.isEmpty()){
                stack.pop();
            }
            number --;
        }
    }

    @Override
    public void clearAllPageStack() {
        stack.clear();
    }
}
