/*
 * Lists the user's lawyer requests from "client/requests/" in one column, with one
 * ClientRequestListItemView per Request. It shows the requests_empty message when there are none,
 * and sets the my_requests title.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Request;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.ListFragment;
import com.eldelor.eldelor.views.myViews.ClientRequestListItemView;

public class UserRequestListFragment extends ListFragment {

    @Override
    public MyView getView(Object object) {
        return new ClientRequestListItemView(getContext(), (Request) object);
    }

    @Override
    public int emptyMessageResID() {
        return R.string.requests_empty;
    }

    @Override
    public void postActions() {
        getEldelorActivity().setTitle(R.string.my_requests);
    }

    @Override
    public void initialArguments() {
        setColumnCount(1);
        setUrl("client/requests/");
        setObjectsClass(Request.class);
    }
}
