/*
 * Displays the activity_wgadd_group layout when created and defines no further behaviour or state.
 */
package com.elraria.elraria;

import android.os.Bundle;

public class WGConnectSchoolActivity extends AppActivityBase {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wgadd_group);

	}
	

	
	
}
