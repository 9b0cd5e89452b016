/*
 * A page that shows one of four onboarding layouts, chosen by the number kept in its arguments,
 * and hooks that layout's close view to the base page's close listener. create sets the arguments
 * and onCreateView reads them back with requireArguments, so pages should be made through create.
 */
package com.pelrivo.android.rbb.radio.radiob.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.pelrivo.radiob.R;
import de.pelrivo.radiob.databinding.OnboardingLayout1Binding;
import de.pelrivo.radiob.databinding.OnboardingLayout2Binding;
import de.pelrivo.radiob.databinding.OnboardingLayout3Binding;
import de.pelrivo.radiob.databinding.OnboardingLayout4Binding;
import de.pelrivo.webapp.library.views.onboarding.OnBoardingPage;

/**
 * One of the app's onboarding pages: shows onboarding_layout_&lt;number&gt;, whose close button closes
 * the onboarding.
 */
public class OnboardingLayoutPage extends OnBoardingPage
{
	/**
	 * Bundle key shared by create, which writes the page number, and onCreateView, which reads it.
	 */
	private static final String ARG_NUMBER = "number";

	/**
	 * Empty constructor needed by the Framework
	 */
	public OnboardingLayoutPage()
	{
		super();
	}

	public static OnboardingLayoutPage create(int number)
	{
		OnboardingLayoutPage page = new OnboardingLayoutPage();
		// The number goes into the arguments rather than a field, since the framework recreates
		// the page through the empty constructor.
		Bundle arguments = new Bundle();
		arguments.putInt(ARG_NUMBER, number);
		page.setArguments(arguments);
		return page;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// Only 1, 2 and 3 get their own layout; every other number falls to layout 4. For example,
		// create(4), create(0) and create(7) all show onboarding_layout_4.
		ViewBinding binding = switch (requireArguments().getInt(ARG_NUMBER)) {
			case 1 -> OnboardingLayout1Binding.inflate(inflater, container, false);
			case 2 -> OnboardingLayout2Binding.inflate(inflater, container, false);
			case 3 -> OnboardingLayout3Binding.inflate(inflater, container, false);
			default -> OnboardingLayout4Binding.inflate(inflater, container, false);
		};
		// Each of the four layouts must contain a view with id ic_close, or findViewById yields
		// null here.
		binding.getRoot().findViewById(R.id.ic_close).setOnClickListener(getCloseBtnClickListener());
		return binding.getRoot();
	}
}
