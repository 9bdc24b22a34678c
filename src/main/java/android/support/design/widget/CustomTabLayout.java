/*
 * Lets the same Tab objects be removed and added back. removeAllTabs reads each tab's tag, text
 * and view, lets the base class remove the tabs, writes those values back onto them and remembers
 * which tab was selected. When that tab is the next one selected, selectTab takes the stored
 * listener off for that call, so the listener hears nothing. The class sits in the library's
 * package so it can override the package-private selectTab and set Tab's parent and view fields.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * The camera's mode tabs: a TabLayout whose tabs keep their tag, text and view when all tabs are
 * removed, so the same tabs can be added again, with single-colour setters. Adding back the tab
 * that was selected before is no change of tab for the listener.
 */
public class CustomTabLayout extends TabLayout {
    /**
     * Both colours are stored because setTabTextColors takes the pair, so each single-colour
     * setter passes the other one as it was last set.
     */
    private int textColor = 0xB3FFFFFF;
    private int selectedTextColor = 0xFFFFFFFF;
    private BaseOnTabSelectedListener listener;
    private Tab selected;
    /**
     * Copied from selected by removeAllTabs and cleared by every selectTab, so only the first
     * selection after a removal is compared with it.
     */
    private Tab keptSelected;

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrayList<Tab> getAllTabs() {
        // A new list, so it still holds the tabs after the layout has removed them.
        ArrayList<Tab> tabs = new ArrayList<>();
        for (int i = 0; i < getTabCount(); i++) {
            tabs.add(getTabAt(i));
        }
        return tabs;
    }

    @Override
    public void setOnTabSelectedListener(BaseOnTabSelectedListener listener) {
        super.setOnTabSelectedListener(listener);
        this.listener = listener;
    }

    @Override
    public void removeAllTabs() {
        ArrayList<Tab> tabs = getAllTabs();
        Object[] tags = new Object[tabs.size()];
        CharSequence[] texts = new CharSequence[tabs.size()];
        TabView[] views = new TabView[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            tags[i] = tabs.get(i).getTag();
            texts[i] = tabs.get(i).getText();
            views[i] = tabs.get(i).view;
        }
        // The Tab objects outlive this call; the loop below gives each its parent, view, tag and
        // text again so it can be passed to addTab later.
        super.removeAllTabs();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            tab.parent = this;
            tab.view = views[i];
            tab.view.setTab(tab);
            tab.setTag(tags[i]).setText(texts[i]);
        }
        keptSelected = selected;
    }

    @Override
    void selectTab(Tab tab, boolean updateIndicator) {
        // True only for the first selection after removeAllTabs, only for the tab that was
        // selected then, and only if a listener was set.
        boolean again = tab != null && tab == keptSelected && listener != null;
        keptSelected = null;
        if (again) {
            removeOnTabSelectedListener(listener);
        }
        super.selectTab(tab, updateIndicator);
        selected = tab;
        if (again) {
            addOnTabSelectedListener(listener);
        }
    }

    /** Removed tabs are kept by their owner, not handed out again. */
    @Override
    protected boolean releaseFromTabPool(Tab tab) {
        return false;
    }

    public ViewPager.OnPageChangeListener createOnPageChangeListener() {
        return new TabLayoutOnPageChangeListener(this);
    }

    public void setTabTextColor(int color) {
        textColor = color;
        setTabTextColors(textColor, selectedTextColor);
    }

    public void setTabSelectedTextColor(int color) {
        selectedTextColor = color;
        setTabTextColors(textColor, selectedTextColor);
    }

    public void setSelectedIndicatorColor(int color) {
        setSelectedTabIndicatorColor(color);
    }
}
