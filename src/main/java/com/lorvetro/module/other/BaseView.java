/*
 * Contract presenters use to reach the view: its context and error reports.
 */
package com.lorvetro.module.other;

import android.content.Context;

public interface BaseView {

  /** 为Presenter提供获取上下文的接口，View 层的具体实现都需要继承继承它 */
  Context getContext();

  /** 向View层反馈错误信息 */
  void onError(String message);
}
