/*
 * Checks three MVP base classes under Robolectric. The activity and the fragment must each
 * register themselves as the view of their presenter. The fragment must inflate its layout and run
 * initView once. The lazy fragment must run initData only once it is both created and visible.
 * Each base class gets a minimal nested subclass that builds a plain BasePresenter, and host()
 * puts a fragment into a fresh activity so its lifecycle runs for real.
 */
package com.elmemex.base.baseclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.elmemex.measure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mvp.BasePresenter;

@RunWith(RobolectricTestRunner.class)
public class MvpBasesTest {

    public static class Screen extends BaseMvpActivity<Screen, BasePresenter<Screen>> {
        @Override protected BasePresenter<Screen> createPresenter() { return new BasePresenter<>(); }
    }

    public static class Page extends BaseMvpFragment<Page, BasePresenter<Page>> {
        int initViews;
        @Override protected BasePresenter<Page> createPresenter() { return new BasePresenter<>(); }
        @Override protected int getLayoutId() { return R.layout.popup_list; }
        @Override protected void initView() { initViews++; }
    }

    public static class Lazy extends LazyBaseFragment<Lazy, BasePresenter<Lazy>> {
        int loads;
        @Override protected int getLayoutId() { return R.layout.fragment_base; }
        @Override protected void initView() {}
        @Override protected void initListener() {}
        @Override protected void initData() { loads++; }
        @Override protected BasePresenter<Lazy> createPresenter() { return new BasePresenter<>(); }
    }

    /**
     * A bare FragmentActivity has no layout of its own, so a FrameLayout is given the fl_content
     * id by hand to give the add a container. The fragment's view exists when this returns, so a
     * test can read it straight away.
     */
    private static FragmentActivity host(androidx.fragment.app.Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(activity);
        box.setId(R.id.fl_content);
        activity.setContentView(box);
        // commitNow runs the transaction synchronously instead of posting it, so the fragment is
        // already attached and created before the assertions.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commitNow();
        return activity;
    }

    @Test
    public void activityHandsItselfToItsPresenterAndGoesOn() {
        // setup() takes the activity through create, start and resume, so by the next line the
        // base class has already built the presenter and attached the view.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertSame(screen, screen.presenter.getView());
        // Taking the activity down to destroy runs the base class's teardown path; the test only
        // needs it not to throw.
        controller.pause().stop().destroy();
    }

    @Test
    public void fragmentHandsItselfToItsPresenterAndShowsItsLayout() {
        Page page = new Page();
        host(page);
        assertSame(page, page.presenter.getView());
        // m1 is looked up inside the inflated view to prove that getLayoutId's layout was the one
        // used.
        assertNotNull(page.getView().findViewById(R.id.m1));
        // The counter shows that initView ran exactly once across attach and view creation.
        assertEquals(1, page.initViews);
    }

    @Test
    public void lazyFragmentLoadsOnceWhenCreatedAndVisible() {
        Lazy hidden = new Lazy();
        // The hint is cleared before the fragment is added, so it is created while hidden and must
        // not load yet.
        hidden.setUserVisibleHint(false);
        host(hidden);
        assertEquals(0, hidden.loads);
        // Visible twice, then resumed: the single load shows that repeated visibility and resume
        // do not reload.
        hidden.setUserVisibleHint(true);
        hidden.setUserVisibleHint(true);
        hidden.onResume();
        assertEquals(1, hidden.loads);

        // A new fragment keeps the default visible hint, so creating it is enough to load once.
        Lazy shown = new Lazy();
        host(shown);
        assertEquals(1, shown.loads);
    }
}
