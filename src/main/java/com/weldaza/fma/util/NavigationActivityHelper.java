/*
 * Static helpers that open the app's screens and build its fragments. Each plain activity starter
 * goes through startActivity, which builds an explicit Intent for the target class. The ForResult
 * variants call startActivityForResult on an Activity instead, so the target's result returns to
 * the caller under the given request code. The fragment factories create a fragment and, where it
 * needs input, attach a Bundle of arguments under fixed string keys. The profile fragments get no
 * arguments.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.views.CreateAccountActivity;
import com.weldaza.fma.views.ForgotPasswordActivity;
import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.LoginActivity;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.SettingsActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.TermsAndConditionsActivity;
import com.weldaza.fma.views.fragments.CheckoutFragment;
import com.weldaza.fma.views.fragments.ProfileMemberCardFragment;
import com.weldaza.fma.views.fragments.ProfileMyAccountFragment;
import com.weldaza.fma.views.fragments.ProfileMyAppointmentsFragment;
import com.weldaza.fma.views.fragments.ProfileMyAttendanceFragment;
import com.weldaza.fma.views.fragments.ProfileMyClassesFragment;
import com.weldaza.fma.views.fragments.ProfileMyPurchasesFragment;
import com.weldaza.fma.views.fragments.ProfileUpdateMyInfoFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointmentDetailFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointmentItemsFragment;
import com.weldaza.fma.views.fragments.ScheduleClassDetail;
import com.weldaza.fma.views.fragments.ScheduleClassSignupFragment;
import com.weldaza.fma.views.fragments.ScheduleEnrollmentDetail;
import com.weldaza.fma.views.fragments.ScheduleStaffInfoFragment;
import com.weldaza.fma.views.fragments.ShoppingCartFragment;

import java.util.ArrayList;

public class NavigationActivityHelper {
	protected static final String TAG = NavigationActivityHelper.class
			.getSimpleName();

	/**
	 * The Intent names its target class directly and carries no extras or flags, so the started
	 * screen receives no input from here.
	 */
	public static void startActivity(Context context, Class<?> c) {
		Intent i = new Intent();
		i.setClass(context, c);
		context.startActivity(i);
	}

	public static void startLoginActivity(Context context) {
		startActivity(context, LoginActivity.class);
	}

	public static void startForgotPasswordActivity(Context context) {
		startActivity(context, ForgotPasswordActivity.class);
	}

	// Login Activity
	public static void startLoginActivityForResult(Activity context, int requestCode) {
		// An Activity is required because only an Activity can receive a result. LoginActivity's
		// outcome arrives in the caller's onActivityResult, paired with this requestCode.
		Intent i = new Intent();
		i.setClass(context, LoginActivity.class);
		context.startActivityForResult(i, requestCode);
	}

	// Main Tab Activity
	public static void startMainTabActivity(Context context) {
		startActivity(context, MainTabActivity.class);
	}

	public static void startTermsAndConditionsActivity(Context context) {
		startActivity(context, TermsAndConditionsActivity.class);
	}

	public static void startInitLocationActivity(Context context) {
		startActivity(context, InitLocationActivity.class);
	}

	public static void startSettingsActivity(Context context) {
		startActivity(context, SettingsActivity.class);
	}

	// Schedule fragment
	public static Fragment getClassDetailFragment(
			ArrayList<ClassData> classList, int classIndex) {

		// The whole list and an index are passed, not a single class, so the detail screen gets
		// every class plus the position of the selected one. classIndex is not range-checked here.
		Fragment fragment = new ScheduleClassDetail();

		Bundle args = new Bundle();
		// These key strings are the only link to the fragment's arguments, so whatever reads them
		// must use exactly the same text.
		args.putSerializable("ScheduleClassDetail.ARGS_CLASSES", classList);
		args.putInt("ScheduleClassDetail.ARGS_CLASS_INDEX", classIndex);
		fragment.setArguments(args);

		return fragment;
	}

	public static Fragment getScheduleStaffInfoFragment(Context context,
			Staff data) {

		Fragment fragment = new ScheduleStaffInfoFragment();

		Bundle args = new Bundle();
		args.putSerializable(
				"ScheduleStaffInfo.ARGS_STAFF_DATA", data);
		fragment.setArguments(args);

		return fragment;
	}

	public static Fragment getScheduleClassSignupFragment(Context context,
			ClassData data) {

		Fragment fragment = new ScheduleClassSignupFragment();

		Bundle args = new Bundle();
		args.putSerializable("ScheduleClassSignupFragment.ARG_CLASS", data);
		fragment.setArguments(args);

		return fragment;
	}

	public static Fragment getEnrollmentDetailFragment(
			ArrayList<ClassSchedule> scheduleList, int scheduleIndex) {

		// This uses the same list-plus-index pattern as getClassDetailFragment, with schedules and
		// keys of their own.
		Fragment fragment = new ScheduleEnrollmentDetail();

		Bundle args = new Bundle();
		args.putSerializable("ScheduleEnrollmentDetail.ARGS_CLASSES", scheduleList);
		args.putInt("ScheduleEnrollmentDetail.ARGS_CLASS_INDEX", scheduleIndex);
		fragment.setArguments(args);

		return fragment;
	}
	
	public static Fragment getAppointmentTimesFragment(SessionType data) {

		Fragment fragment = new ScheduleAppointmentItemsFragment();

		Bundle args = new Bundle();
		// Whatever reads this argument must use this exact string, prefix included.
		args.putSerializable("ScheduleClassDetail.ARGS_SESSION_TYPE",
				data);
		fragment.setArguments(args);

		return fragment;
	}

	public static Fragment getAppointmentDetailFragment(ScheduleItem data) {

		Fragment fragment = new ScheduleAppointmentDetailFragment();

		Bundle args = new Bundle();
		// Only the single selected ScheduleItem is passed, unlike the class screens, which receive
		// the whole list.
		args.putSerializable("ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM", data);
		fragment.setArguments(args);

		return fragment;
	}

	public static Fragment getShoppingCartFragment(ArrayList<Service> serviceList) {

		Fragment fragment = new ShoppingCartFragment();

		Bundle args = new Bundle();
		// The list goes in as one Serializable value under a single key, not as one entry per
		// service.
		args.putSerializable("ShoppingCart.ARG_SERVICES",
				serviceList);
		fragment.setArguments(args);

		return fragment;
	}
	
	public static Fragment getCheckoutFragment(ArrayList<Service> serviceList, boolean useAccountBalance) {

		Fragment fragment = new CheckoutFragment();

		Bundle args = new Bundle();
		args.putSerializable("CheckoutFragment.ARG_SERVICES",
				serviceList);
		// The flag travels beside the services in the same Bundle, so both values reach the
		// checkout screen together.
		args.putBoolean("CheckoutFragment.ARG_USE_ACCOUNT_BALANCE", useAccountBalance);
		fragment.setArguments(args);

		return fragment;
	}

	/*
	 * Profile Fragments
	 */
	public static Fragment getProfileMyClassesFragment() {

		// Each profile factory returns a new instance on every call, and nothing is cached here.
		return new ProfileMyClassesFragment();
	}
	
	public static Fragment getProfileMyAppointmentsFragment() {
	 
		return new ProfileMyAppointmentsFragment();
	}
	
	public static Fragment getProfileMyAttendanceFragment() {

		return new ProfileMyAttendanceFragment();
	}
	
	public static Fragment getProfileMyPurchasesFragment() {

		return new ProfileMyPurchasesFragment();
	}
	
	public static Fragment getProfileMyAccountFragment() {

		return new ProfileMyAccountFragment();
	}
	
	public static Fragment getProfileMemberCardFragment() {

		return new ProfileMemberCardFragment();
	}
	
	public static Fragment getProfileUpdateMyInfoFragment() {

		return new ProfileUpdateMyInfoFragment();
	}

	public static void startSplashActivity(Context context) {
		startActivity(context, SplashActivity.class);
	}

	public static void startCreateNewAccountForResult(
			Activity context, int requestCode) {

		// The caller's onActivityResult receives RESULT_OK when CreateAccountActivity finishes
		// after a successful creation. It receives RESULT_CANCELED when the activity finishes
		// without setting a result, as it does when the liability release is declined.
		Intent i = new Intent();
		i.setClass(context, CreateAccountActivity.class);
		context.startActivityForResult(i, requestCode);
	}

	public static void startCreateNewAccount(Context context) {
		// This starts the same screen, but no result is returned to the caller.
		startActivity(context, CreateAccountActivity.class);
	}
}
