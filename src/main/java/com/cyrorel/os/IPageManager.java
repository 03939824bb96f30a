/*
 * The navigation contract of the page host: the forward overloads open a page class with optional
 * arguments and a back-stack choice, and backward returns with optional arguments.
 */
package com.cyrorel.os;

import android.os.Bundle;

/**
 * 页面跳转与返回栈管理。
 */
public interface IPageManager {

    void forward(Class<?> pageClass);

    void forward(Class<?> pageClass, Bundle args);

    void forward(Class<?> pageClass, boolean addToBackStack);

    void forward(Class<?> pageClass, Bundle args, boolean addToBackStack);

    void backward();

    void backward(Bundle args);

    void clearPageStack(int number);

    void clearAllPageStack();
}
