/*
 * Presenter base holding a model and a view. attachView keeps a weak reference to the view and
 * exposes it through a dynamic proxy, so presenter code calls the view through getView and those
 * calls are dropped after detachView. The model is created on the first attach and cleared on
 * detach.
 */
package com.lorvetro.module.other;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class BasePresenter<M extends BaseModel, V extends BaseView> {
  private M model;
  private V view;
  private WeakReference<V> viewRef;

  protected BasePresenter() {}

  protected M getModel() {
    return this.model;
  }

  protected V getView() {
    return this.view;
  }

  /**
   * False before the first attach, after detachView, and once the view has been garbage collected.
   */
  protected boolean isViewAttached() {
    return this.viewRef != null && this.viewRef.get() != null;
  }

  protected Context getContext() {
    return this.getView().getContext();
  }

  /** Wraps the view in a proxy that ignores calls once the view is detached. */
  public void attachView(final V baseView) {
    this.viewRef = new WeakReference<>(baseView);
    // The proxy implements the interfaces the view's class declares, and its handler keeps its own
    // reference to the view object.
    this.view =
        (V)
            Proxy.newProxyInstance(
                baseView.getClass().getClassLoader(),
                baseView.getClass().getInterfaces(),
                new ViewInvocationHandler(this.viewRef.get()));
    if (this.model == null) {
      // Created only when no model exists, so attaching again before a detach reuses the same
      // model.
      this.model = this.createModel();
    }
  }

  public void detachView() {
    this.model = null;
    if (this.isViewAttached()) {
      this.viewRef.clear();
      this.viewRef = null;
    }
  }

  protected abstract M createModel();

  private class ViewInvocationHandler implements InvocationHandler {
    private BaseView view;

    ViewInvocationHandler(final BaseView baseView) {
      this.view = baseView;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args)
        throws IllegalAccessException, InvocationTargetException {
      // While detached the call is not forwarded and null is returned to the caller.
      return !BasePresenter.this.isViewAttached() ? null : method.invoke(this.view, args);
    }
  }
}
