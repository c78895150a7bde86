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

import c.b.c.c_2;
import c.b.c.m;
import c.l.b.r;

import com.google.android.material.navigation.NavigationView;

import d.b.a.a.a.e;
import d.b.a.a.a.h;
import app.synth.AboutFragment;
import app.synth.AudioReportFragment;
import app.synth.ContributeFragment;
import app.synth.PurchaseManager;
import app.synth.SettingsFragment;
import app.synth.SynthFragment;
import app.synth.ToolbarNavigationListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends m implements NavigationView.a, SettingsFragment.Listener, PurchaseManager.PurchaseHost {
public final String TAG = MainActivity.class.getSimpleName();
public NavigationView navigationView;
public DrawerLayout drawerLayout;
public c_2 drawerToggle;
public int currentSectionId = -1;
public PurchaseManager billingHelper;
public CharSequence title;

@Override
public void o(Fragment fragment) {
final int menuId = fragment.v;
}

@Override
public void onActivityResult( int requestCode, int resultCode, Intent data ) {
final PurchaseManager helper = billingHelper;
if( null != helper ) {
final String logMessage = "onActivityResult(" + requestCode + "," + resultCode + "," + data;
final d.b.a.a.a.c_2 processor = helper.billingProcessor;
boolean handled = false;
if( null != processor && requestCode == 32459 && null != data ) {
final int responseCode = data.getIntExtra( "RESPONSE_CODE", 0 );
String.format( "resultCode = %d, responseCode = %d", resultCode, responseCode );
if( resultCode == -1 && responseCode == 0 ) {
final String purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
final String dataSignature = data.getStringExtra( "INAPP_DATA_SIGNATURE" );
try {
final JSONObject purchase = new JSONObject( purchaseData );
final String productId = purchase.getString( "productId" );
// the purchase counts as verified when no key is set or the signature matches
boolean verified = false;
try {
if( TextUtils.isEmpty( processor.d_4 )
        || c.q.m.g( productId, processor.d_4, purchaseData, dataSignature ) ) {
verified = true;
}
} catch( Exception ignored ) {
}
if( !verified ) {
processor.k( 102, null );
} else {
final String lastPurchaseType = processor.c( processor.b() + ".purchase.last.v2_6", null );
final boolean subscription = (!TextUtils.isEmpty( lastPurchaseType ) && lastPurchaseType.startsWith( "subs" ))
        || purchase.has( "autoRenewing" );
(subscription ? processor.f : processor.e).i( productId, purchaseData, dataSignature );
final d.b.a.a.a.c_2.c_3 handler = processor.g;
if( null != handler ) {
((PurchaseManager) handler).e( productId, new h( new e( purchaseData, dataSignature ) ) );
}
}
} catch( Exception ex ) {
processor.k( 110, ex );
}
processor.l( null );
} else {
processor.k( responseCode, null );
}
handled = true;
}
if( handled ) {
return;
}
}
super.onActivityResult( requestCode, resultCode, data );
}

@Override
public void onBackPressed() {
if( drawerLayout != null && drawerLayout.n(8388611) ) {
drawerLayout.b(8388611);
} else if( R.id.navigation_main == currentSectionId ) {
BackPressHandler.handleBackPress();
} else {
showSection( R.id.navigation_main );
}
}

@Override
public void onConfigurationChanged( Configuration config ) {
if( !drawerToggle.g ) {
drawerToggle.e = drawerToggle.e();
}
drawerToggle.i();
super.onConfigurationChanged( config );
}

@Override
public void onCreate( Bundle savedInstanceState ) {
super.onCreate( savedInstanceState );

setContentView( R.layout.main_activity );
final Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
if( toolbar != null ) {
q().y( toolbar );
}

navigationView = (NavigationView) findViewById( R.id.navigation_view );
navigationView.setNavigationItemSelectedListener( this );

drawerLayout = (DrawerLayout) findViewById( R.id.drawer_layout );
drawerToggle = new c_2(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
@Override
public void b( View drawerView ) {
h( 1.0f );
if( f ) {
a.a( i );
}
}

@Override
public void d( View view ) {
h( 0.0f );
if( f ) {
a.a( h );
}
}
};
DrawerLayout dl = drawerLayout;
if( dl.u == null ) {
dl.u = new ArrayList<>();
}
dl.u.add( drawerToggle );
drawerToggle.i();

StringBuilder hck = new StringBuilder();
hck.append( "YOUR_SALT_PLACEHOLDER" );


hck.toString().toLowerCase();

StringBuilder lt = new StringBuilder(2048);
lt.append( "YOUR_LICENSE_PUBLIC_KEY_PLACEHOLDER" );

billingHelper = new PurchaseManager(this, lt.toString() );
billingHelper.host = this;

title = getTitle();
}

@Override
public boolean onCreateOptionsMenu( Menu menu ) {
if( drawerLayout == null || drawerLayout.n(5) ) {
return super.onCreateOptionsMenu( menu );
}
getMenuInflater().inflate( R.menu.main, menu );
c.b.c.a ab = r();
if( ab != null ) {
ab.m(true);
ab.q(title);
}
return true;
}

@Override
public void onDestroy() {
if( billingHelper != null ) {
final d.b.a.a.a.c_2 processor = billingHelper.billingProcessor;
if( processor != null ) {
if( processor.g() ) {
final ServiceConnection connection = processor.h;
if( connection != null ) {
try {
processor.a_4.unbindService( connection );
} catch( Exception ignored ) {
}
processor.b = null;
}
}
billingHelper.billingProcessor = null;
}
if( billingHelper.listener != null ) {
billingHelper.listener = null;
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
drawerToggle.i();
showSection( null == savedInstanceState ?
        R.id.navigation_main : savedInstanceState.getInt("current_section_id" ) );
}

@Override
public boolean onPrepareOptionsMenu( Menu menu ) {
if( null == menu ) {
return true;
}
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
r fragMan = m();
c.l.b.a trans = new c.l.b.a(fragMan);
trans.b = android.R.anim.fade_in;
trans.c_4 = android.R.anim.slide_out_right;
trans.d_4 = android.R.anim.fade_in;
trans.e = android.R.anim.slide_out_right;
trans.f( R.id.container, fragment, sectionMenuId + "", 2 );
trans.d();
final MenuItem menuItem = navigationView.getMenu().findItem( sectionMenuId );
if( null != menuItem ) {
menuItem.setChecked( true );
}
title = menuItem.getTitle();
c.b.c.a actionBar = r();
if( null != actionBar ) {
actionBar.q( title );
}
currentSectionId = sectionMenuId;
}
// show back button for non-main sections
c.b.c.a actionBar = r();
final boolean mainSection = R.id.navigation_main == currentSectionId;
if( mainSection ) {
drawerToggle.g( true );
} else {
final Drawable upArrow = drawerToggle.b.getResources().getDrawable( R.drawable.ic_arrow_left_white_24dp );
if( null == upArrow ) {
drawerToggle.e = drawerToggle.e();
drawerToggle.g = false;
} else {
drawerToggle.e = upArrow;
drawerToggle.g = true;
}
if( !drawerToggle.f ) {
drawerToggle.f( drawerToggle.e, 0 );
}
drawerToggle.g( false );
drawerToggle.j = new ToolbarNavigationListener( this );
}
drawerToggle.i();
}
}
