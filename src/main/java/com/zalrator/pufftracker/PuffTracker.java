/*
 * Shows how many puffs remain from a fixed budget and when the latest one was recorded, with the
 * data stored through PuffsDbAdapter. onCreate opens the adapter before the first refreshDisplay,
 * and onDestroy closes it. Each press of the puff button inserts a timestamped row and then
 * re-reads every row to redraw both values. The reset menu item asks for confirmation, deletes all
 * rows if confirmed and ends the activity.
 */
package com.zalrator.pufftracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public class PuffTracker extends Activity {
	
	/**
	 * The remaining count is this value minus the number of stored rows, so 3 rows show 197; past
	 * 200 rows the result goes negative.
	 */
	Integer InitialPuffCount = 200;
	private PuffsDbAdapter mDbHelper;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        puffButton = (Button) findViewById(R.id.puffButton);
        puffButton.setOnClickListener(puffButtonListener);
        
        mDbHelper = new PuffsDbAdapter(this);
        // If opening fails, the alert shows the exception message, and the read in refreshDisplay
        // that follows fails inside its own try block.
        try {
            mDbHelper.open();
        } catch (Exception e) {
        	AlertDialog alert = new AlertDialog.Builder(this).create();
        	alert.setTitle("Error opening DB.");
        	alert.setMessage(e.getMessage());
        	alert.show();
            setContentView(R.layout.main);
        }	        
        
        // display current info about puffs
        refreshDisplay();
        
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }
    
    
    private Button puffButton;
    
    private View.OnClickListener puffButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // record puff
            mDbHelper.recordPuff();
        	// show updated count to user
            refreshDisplay();
        }
    };


	private void refreshDisplay() {
		// Zero marks that no puff was found; the date view is then left untouched, keeping
		// whatever text the layout gives it.
		long previousDate = 0;
		try {
			Cursor c = mDbHelper.fetchPuffs();
	        // Lets the activity close the cursor with its own lifecycle if a read below fails.
	        startManagingCursor(c);
	        // get count
	        Integer puffCount = c.getCount();
	        Integer remainingCount = InitialPuffCount - puffCount;
	        TextView remaining = (TextView)findViewById(R.id.TextViewRemainingValue);
	        remaining.setText(remainingCount.toString());
	        // get date for last puff
	        if (puffCount > 0) {
		        // fetchPuffs orders rows by _id ascending, so the last row is the most recently
		        // inserted puff.
		        c.moveToLast();
		        previousDate = c.getLong(c.getColumnIndexOrThrow(PuffsDbAdapter.KEY_PUFF_DATE));
	        }
	        stopManagingCursor(c);
	        c.close();
		} catch (Exception e) {
        	AlertDialog alert = new AlertDialog.Builder(this).create();
        	alert.setTitle("Error opening or reading DB.");
        	alert.setMessage(e.getMessage());
        	alert.show();
            setContentView(R.layout.main);
            // setContentView builds a new view hierarchy, so the button must be looked up again
            // and its listener reattached, or presses would do nothing.
            puffButton = (Button) findViewById(R.id.puffButton);
            puffButton.setOnClickListener(puffButtonListener);
		}
        // display date (if there is one)
        if (previousDate != 0) {
	        TextView previous = (TextView)findViewById(R.id.TextViewPreviousValue);
	        // The stored value is epoch milliseconds from recordPuff, formatted as a medium date
	        // with a short time in the default locale.
	        previous.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(previousDate)));
        }
	}

    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    boolean result = super.onCreateOptionsMenu(menu);
	    // The item id, Menu.FIRST + 1, is the one onOptionsItemSelected matches to start the
	    // reset.
	    menu.add(0, MENU_RESET, 0, "reset");
	    return result;
	}

	
	/** Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case MENU_RESET:
	    	resetCounter();
	        break;
	    }

	    return super.onOptionsItemSelected(item);
	}

    
    public static final int MENU_RESET = Menu.FIRST + 1;


	private void resetCounter() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Non-cancelable, so the user must choose; both buttons finish the activity, but only Yes
		// deletes every row first.
		builder.setTitle("Reset Data").setMessage("Are you sure you want to delete all of your data?")
		       .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   mDbHelper.resetPuffs();
		               PuffTracker.this.finish();
		           }
		       }).setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                PuffTracker.this.finish();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		setContentView(R.layout.main);
	}

    
}
