/*
 * Hosts the app's single screen: a toolbar, a navigation drawer and one fragment container whose
 * content is swapped by showSection. Drawer picks, options-menu picks, back presses and state
 * restore all go through showSection. It builds the fragment, records currentSectionId and
 * switches the toolbar between the drawer icon and a back arrow. A PurchaseManager is created in
 * onCreate and handed to the contribute section. It is also consulted to enable the contribute
 * entries, fed results in onActivityResult and released in onDestroy.
 */
package com.velterix.clavier;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import com.anjlab.android.iab.v3.BillingProcessor;
import app.synth.AboutFragment;
import app.synth.AudioReportFragment;
import app.synth.ContributeFragment;
import app.synth.PurchaseManager;
import app.synth.SettingsFragment;
import app.synth.SynthFragment;
import app.synth.ToolbarNavigationListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SettingsFragment.Listener, PurchaseManager.PurchaseHost {
public final String TAG = MainActivity.class.getSimpleName();
public NavigationView navigationView;
public DrawerLayout drawerLayout;
public ActionBarDrawerToggle drawerToggle;
/**
 * Stays -1 until showSection first loads a fragment; onSaveInstanceState writes it under
 * "current_section_id" and onPostCreate reads it back.
 */
public int currentSectionId = -1;
public PurchaseManager billingHelper;
/**
 * Title of the current section, pushed to the action bar by showSection and again by
 * onCreateOptionsMenu.
 */
public CharSequence title;

@Override
public void onAttachFragment(Fragment fragment) {
final int menuId = fragment.getId();
}

@Override
public void onActivityResult( int requestCode, int resultCode, Intent data ) {
final PurchaseManager helper = billingHelper;
if( null != helper ) {
final BillingProcessor processor = helper.billingProcessor;
boolean handled = false;
// Only results with request code 32459 and non-null data are offered to the billing processor;
// everything else, and anything it does not handle, goes to the superclass.
if( null != processor && requestCode == 32459 && null != data ) {
handled = processor.handleActivityResult( requestCode, resultCode, data );
}
if( handled ) {
return;
}
}
super.onActivityResult( requestCode, resultCode, data );
}

@Override
public boolean onNavigationItemSelected( MenuItem item ) {
showSection( item.getItemId() );
drawerLayout.closeDrawer( GravityCompat.START );
return true;
}

@Override
public void onBackPressed() {
if( drawerLayout != null && drawerLayout.isDrawerOpen( GravityCompat.START ) ) {
drawerLayout.closeDrawer( GravityCompat.START );
} else if( R.id.navigation_main == currentSectionId ) {
BackPressHandler.handleBackPress( this );
} else {
showSection( R.id.navigation_main );
}
}

@Override
public void onConfigurationChanged( Configuration config ) {
drawerToggle.onConfigurationChanged( config );
super.onConfigurationChanged( config );
}

@Override
public void onCreate( Bundle savedInstanceState ) {
super.onCreate( savedInstanceState );

setContentView( R.layout.main_activity );
final Toolbar toolbar = findViewById( R.id.toolbar );
// With no toolbar in the layout no support action bar is set, and the toggle below is built with a
// null toolbar.
if( toolbar != null ) {
setSupportActionBar( toolbar );
}

navigationView = findViewById( R.id.navigation_view );
navigationView.setNavigationItemSelectedListener( this );

drawerLayout = findViewById( R.id.drawer_layout );
drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
drawerLayout.addDrawerListener( drawerToggle );
drawerToggle.syncState();

StringBuilder hck = new StringBuilder();
hck.append( "YOUR_SALT_PLACEHOLDER" );


hck.toString().toLowerCase();

StringBuilder lt = new StringBuilder(2048);
lt.append( "YOUR_LICENSE_PUBLIC_KEY_PLACEHOLDER" );

// The helper gets this activity both as context and, through host, as its PurchaseHost; onDestroy
// clears host again.
billingHelper = new PurchaseManager(this, lt.toString() );
billingHelper.host = this;

title = getTitle();
}

@Override
public boolean onCreateOptionsMenu( Menu menu ) {
// While the drawer is open, or if none was found, the main menu is not inflated and only the
// superclass result is returned.
if( drawerLayout == null || drawerLayout.isDrawerOpen( GravityCompat.START ) ) {
return super.onCreateOptionsMenu( menu );
}
getMenuInflater().inflate( R.menu.main, menu );
ActionBar ab = getSupportActionBar();
if( ab != null ) {
ab.setDisplayShowTitleEnabled(true);
ab.setTitle(title);
}
return true;
}

@Override
public void onDestroy() {
if( billingHelper != null ) {
final BillingProcessor processor = billingHelper.billingProcessor;
if( processor != null ) {
processor.release();
// The processor is released and the helper's links to it and to this activity are dropped before
// the helper itself.
billingHelper.billingProcessor = null;
}
if( billingHelper.host != null ) {
billingHelper.host = null;
}
billingHelper = null;
}
super.onDestroy();
}

@Override
public boolean onOptionsItemSelected( MenuItem item ) {
int id = item.getItemId();
if( id == R.id.navigation_settings || id == R.id.navigation_main ||
        id == R.id.navigation_contribute || id == R.id.navigation_about ) {
showSection( id );
return true;
}
return super.onOptionsItemSelected( item );
}

@Override
public void onPostCreate( Bundle savedInstanceState ) {
super.onPostCreate( savedInstanceState );
drawerToggle.syncState();
// A fresh start opens the main section; a restore reopens the saved id, and a saved -1 (no section
// shown yet) creates no fragment.
showSection( null == savedInstanceState ?
        R.id.navigation_main : savedInstanceState.getInt("current_section_id" ) );
}

@Override
public boolean onPrepareOptionsMenu( Menu menu ) {
if( null == menu ) {
return true;
}
// Contribute is enabled only when a helper exists and its pending flag is set; the toolbar and
// drawer menus are both updated so they agree.
boolean enableContribute = null != billingHelper && billingHelper.pending;
MenuItem menuItem = menu.findItem( R.id.navigation_contribute );
if( null != menuItem ) {
menuItem.setEnabled( enableContribute );
}
final Menu navigationMenu = navigationView.getMenu();
if( null != navigationMenu ) {
menuItem = navigationMenu.findItem( R.id.navigation_contribute );
if( null != menuItem ) {
menuItem.setEnabled( enableContribute );
}
}
super.onPrepareOptionsMenu( menu );
return true;
}

@Override
public void onSaveInstanceState( Bundle savedInstanceState ) {
super.onSaveInstanceState( savedInstanceState );
savedInstanceState.putInt( "current_section_id", currentSectionId );
}

/**
 * An unknown id replaces nothing and leaves currentSectionId as it was, but the indicator below is
 * still recomputed.
 */
public final void showSection( int sectionMenuId ) {
Fragment fragment = null;
if( sectionMenuId == R.id.navigation_main ) {
fragment = new SynthFragment();
} else if( sectionMenuId == R.id.navigation_contribute ) {
ContributeFragment contributeFragment = new ContributeFragment();
contributeFragment.billingHelper = billingHelper;
fragment = contributeFragment;
} else if( sectionMenuId == R.id.navigation_about ) {
fragment = new AboutFragment();
} else if( sectionMenuId == R.id.navigation_settings ) {
SettingsFragment settingsFragment = new SettingsFragment();
settingsFragment.listener = this;
fragment = settingsFragment;
} else if( sectionMenuId == R.id.navigation_audio_report ) {
fragment = new AudioReportFragment();
}
if( null != fragment ) {
FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
trans.setCustomAnimations( android.R.anim.fade_in, android.R.anim.slide_out_right,
        android.R.anim.fade_in, android.R.anim.slide_out_right );
// The fragment is tagged with the decimal string of its menu id; replace drops whatever the
// container held.
trans.replace( R.id.container, fragment, sectionMenuId + "" );
trans.commit();
final MenuItem menuItem = navigationView.getMenu().findItem( sectionMenuId );
if( null != menuItem ) {
menuItem.setChecked( true );
}
title = menuItem.getTitle();
ActionBar actionBar = getSupportActionBar();
if( null != actionBar ) {
actionBar.setTitle( title );
}
currentSectionId = sectionMenuId;
}
// show back button for non-main sections
ActionBar actionBar = getSupportActionBar();
// Decided from currentSectionId, not the argument, so after an unknown id the indicator matches
// the section still shown.
final boolean mainSection = R.id.navigation_main == currentSectionId;
if( mainSection ) {
drawerToggle.setDrawerIndicatorEnabled( true );
} else {
// Outside the main section the drawer icon becomes a left arrow whose clicks go to a
// ToolbarNavigationListener instead of the drawer.
drawerToggle.setHomeAsUpIndicator( R.drawable.ic_arrow_left_white_24dp );
drawerToggle.setDrawerIndicatorEnabled( false );
drawerToggle.setToolbarNavigationClickListener( new ToolbarNavigationListener( this ) );
}
drawerToggle.syncState();
}
}
