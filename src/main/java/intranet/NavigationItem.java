/*
 * Navigation entry pairing a UIView with an optional state object; the one-argument constructor
 * leaves State null.
 */
package intranet;

import intranet.Enumeration.UIView;

class NavigationItem
{
    private UIView View;

    public void setView(UIView view) {
        View = view;
    }

    public void setState(Object state) {
        State = state;
    }

    public Object getState() {
        return State;
    }

    private Object State;

    public NavigationItem(UIView view)
    {
        View = view;
    }

    public NavigationItem(UIView view, Object state)
    {
        State = state;
        View = view;
    }

    public UIView getView()
    {
        return View;
    }
}
