/*
 * Serves a mutable list of BaseFragment pages to FragmentPagerAdapter, using each fragment's
 * hashCode as its item id. Two SparseArrays map that id to the page index as a string, one from
 * before a list change and one from after. Adding or removing a page edits the list, then refresh
 * rebuilds the current map, notifies, and only then copies the new mapping into the last map.
 */
package com.lorvetro.module.base;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.lorvetro.module.other.BaseFragment;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private List<BaseFragment> fragments;
    private SparseArray<String> lastPositions;
    private SparseArray<String> currentPositions;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        this.lastPositions = new SparseArray<>();
        this.currentPositions = new SparseArray<>();
        this.updateLastPositions();
        this.updateCurrentPositions();
    }

    private void refresh() {
        this.updateCurrentPositions();
        this.notifyDataSetChanged();
        // Updating this before notifyDataSetChanged would make both maps equal, so a moved page
        // would report unchanged and keep its old slot.
        this.updateLastPositions();
    }

    private void removeFragment(BaseFragment fragment) {
        FragmentTransaction ft = this.fragmentManager.beginTransaction();
        ft.remove(fragment);
        // commitAllowingStateLoss lets the removal go through even after the host state has been
        // saved.
        ft.commitAllowingStateLoss();
    }

    private void updateLastPositions() {
        this.lastPositions.clear();

        for(int i = 0; i < this.fragments.size(); ++i) {
            this.lastPositions.put((int) this.getItemId(i), String.valueOf(i));
        }

    }

    private void updateCurrentPositions() {
        this.currentPositions.clear();

        for(int i = 0; i < this.fragments.size(); ++i) {
            this.currentPositions.put((int) this.getItemId(i), String.valueOf(i));
        }

    }

    public void addFragment(BaseFragment fragment) {
        this.fragments.add(fragment);
        this.refresh();
    }

    public List<BaseFragment> getFragments() {
        return this.fragments;
    }

    public void removeFragmentAt(int position) {
        BaseFragment fragment = this.fragments.get(position);
        this.fragments.remove(fragment);
        this.removeFragment(fragment);
        this.refresh();
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A hashCode id stays with its fragment when pages shift, so FragmentPagerAdapter finds
        // the right fragment by tag.
        return this.fragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // A page dropped or moved is rebuilt (POSITION_NONE); the others stay (POSITION_UNCHANGED).
        int hashCode = object.hashCode();
        String newPos = this.currentPositions.get(hashCode);
        if (newPos == null) {
            return POSITION_NONE;
        } else {
            int lastSize = this.lastPositions.size();

            for(int i = 0; i < lastSize; ++i) {
                int key = this.lastPositions.keyAt(i);
                if (key == hashCode) {
                    String lastPos = this.lastPositions.get(key);
                    // Example: a fragment at index 2 before and 1 after a removal compares "1"
                    // with "2" and is rebuilt.
                    return newPos.equals(lastPos) ? POSITION_UNCHANGED : POSITION_NONE;
                }
            }

            return POSITION_UNCHANGED;
        }
    }
}
