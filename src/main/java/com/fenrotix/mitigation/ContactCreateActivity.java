package com.fenrotix.mitigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.GlobalContacts;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

/**
 * The "Contacts" tab: lists the e-mail addresses of the downloaded global contacts (GLOBALCONTACTS).
 */
public class ContactCreateActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView lv = new ListView(getActivity());
        ArrayList<String> emails = new ArrayList<String>();
        for (GlobalContacts gc : GenericDAO.getGlobalContats("")) {
            emails.add(gc.get_email());
        }
        lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, emails));
        return lv;
    }
}
