/*
 * Shows a list of payment records in a fragment. Once the host activity exists, it builds two
 * fixed PaidData entries, sorts them in PaidData's natural order and binds them through an inner
 * ArrayAdapter that fills a time, a name and a fee column for each row. It also fills a date-range
 * spinner with eight fixed labels and makes the search button show a centered short toast; neither
 * the spinner choice nor the button changes the list.
 */
package com.selbetor.chatui.activity.finance;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class IncomeDetailFragment extends Fragment {

	  /**
	   * Only inflates the layout; the child views are looked up in onActivityCreated, which runs
	   * after this returns, so getView() gives this root there.
	   */
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_paid_data, container, false);
	    return view;
	  }
	  
	  private ListView listView;
	  /**
	   * Created only when the record list is non-null; otherwise the list view gets no adapter.
	   */
	  private PaidDataListAdapater adapter;
	  private Spinner searchDateRange = null;
	  
	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	   
	    listView = (ListView) getView().findViewById(R.id.table_content);
	    List<PaidData> serverList = createSampleData();
	    if(serverList != null) {
	    	// The order is whatever PaidData's compareTo defines, so PaidData must be Comparable.
	    	Collections.sort(serverList);
	    	// The resource id 1 goes to ArrayAdapter's constructor, but rows come from the
	    	// overridden getView, which inflates its own row layout.
	    	adapter = new PaidDataListAdapater(getActivity(), 1, serverList);
	    	listView.setAdapter(adapter);
	    }
	    
	    searchDateRange = (Spinner)getView().findViewById(R.id.spinner_date_range);
		String[] countrys={"最近一周","最近二周","最近一个月","最近二个月","最近三个月","最近半年","最近一年","全部"};
		ArrayAdapter<String> adapterCountry = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, countrys);
		
		// The spinner only displays the labels; no code here reads the chosen entry.
		searchDateRange.setAdapter(adapterCountry);	
		
		Button btnSearch = (Button)getView().findViewById(R.id.btn_search);
		// The click shows a short toast in the middle of the screen and does not read the spinner
		// or reload the list.
		btnSearch.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Toast toast = Toast.makeText(getActivity(), "Purchase button clicked", Toast.LENGTH_SHORT); 
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();
			}
		});
	  }
	  
		/**
		 * Adds nothing beyond the superclass call, so no menu items are created here.
		 */
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
		
	  
	  /**
	   * Builds two records with amount 100: one stamped now, one 1,000,000 ms (about 16.7 minutes)
	   * earlier.
	   */
	  private List<PaidData> createSampleData() {
		  List<PaidData> list = new ArrayList<PaidData>();
		  
		  Date dt = new Date();
		  
		  PaidData pd = new PaidData();
		  pd.setTime(dt);
		  pd.setDoctorName("a");
		  pd.setAmmount(100);
		  
		  list.add(pd);
		  
		  // A new object is needed because the list holds the reference; reusing pd would
		  // overwrite the first entry.
		  pd = new PaidData();
		  pd.setTime(new Date(dt.getTime()-1000000));
		  pd.setDoctorName("b");
		  pd.setAmmount(100);
		  list.add(pd);
		  return list;
	  }
	  
	  private class PaidDataListAdapater extends ArrayAdapter<PaidData> {
			public PaidDataListAdapater(Context context, int textViewResourceId,
					List<PaidData> objects) {
				super(context, textViewResourceId, objects);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused and only a null convertView inflates a new one; all
				// three columns are rewritten on every call, so nothing from the previous item
				// remains.
				if (convertView == null) {
					convertView = View.inflate(getContext(), R.layout.row_paid_data_history, null);
				}
				
				TextView v = (TextView) convertView.findViewById(R.id.col_time);
				v.setText(getItem(position).getTime().toLocaleString());
				
				v = (TextView) convertView.findViewById(R.id.col_doctor);
				v.setText(getItem(position).getDoctorName());
				
				v = (TextView) convertView.findViewById(R.id.col_fee);
				// The fee is the amount followed by a currency character, e.g. 100 becomes "100元".
				v.setText(getItem(position).getAmmount() + "元");
				
				return convertView;
			}

		}
}
