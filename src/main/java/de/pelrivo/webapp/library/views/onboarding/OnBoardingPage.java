/*
 * Builds and shows one onboarding page as a fragment: a background image plus any number of image
 * buttons placed on a fixed grid of slots. Pages are put together through the nested Builder,
 * which requires a background and collects buttons into a list that the private constructor hands
 * to the page. When the view is created, onCreateView inflates the binding and draws the
 * background. It then calls initButtons, which maps each button's vertical and horizontal position
 * to one prebuilt slot view and fills it through setButtonImage. The binding exists only between
 * onCreateView and onDestroyView, so all drawing that reads it must happen in that window.
 */
package de.pelrivo.webapp.library.views.onboarding;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.pelrivo.webapp.library.databinding.FragmentOnboardingPageBinding;
import de.pelrivo.webapp.library.utils.TextDrawable;
import de.pelrivo.webapp.library.utils.TextDrawableAdvanced;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Every Single Page for onboarding
 */
public class OnBoardingPage extends Fragment {
    private static final String TAG = "OnBoardingPage";
    /**
     * Buttons handed over by the Builder. The field is null on a page made with the no-argument
     * constructor, which is why onCreateView checks it before drawing buttons.
     */
    private ArrayList<OnBoardingButton> onBoardingButtons;
    /**
     * Background from the Builder, never null after build(), but null on the no-argument path,
     * where onCreateView skips drawing it.
     */
    private OnBoardingBackgroundImage backgroundImage;
    /**
     * Stored only through setCloseBtnClickListener and read back through the protected getter;
     * nothing in this class attaches it to a view.
     */
    private View.OnClickListener closeBtnClickListener;
    /**
     * Binding for the inflated layout, set in onCreateView and cleared in onDestroyView.
     * initButtons reads it without a check, so it works only while the view exists.
     */
    private FragmentOnboardingPageBinding binding;

    /**
     * Gives subclasses the listener set by setCloseBtnClickListener, or null if none was set.
     */
    protected View.OnClickListener getCloseBtnClickListener() {
        return closeBtnClickListener;
    }

    /**
     * Always returns true here; a subclass can override it to report a different choice.
     */
    public boolean showCloseButton(){
        return true;
    }

    /***
     * Show each button with an image at its vertical and horizontal position
     */
    public void initButtons(){
        // Each button lands in exactly one of thirty slot views, named onboardingButton plus a
        // column digit and a row percent, where column 1 is LEFT, 2 is CENTER and 3 is RIGHT. For
        // example, PERCENT_30 with RIGHT selects onboardingButton330. A null entry in the list, or
        // a null binding, makes this loop throw NullPointerException.
        for (OnBoardingButton button: onBoardingButtons) {
            // Buttons without an image are skipped entirely, so their slot keeps whatever
            // visibility the layout gives it and their listener is never attached.
            if (button.buttonImage != null) {
                // Switching on a null vertical or horizontal position throws NullPointerException,
                // and a horizontal value matched by no case shows nothing.
                switch (button.verticalPosition){
                    case PERCENT_05:
                        switch (button.horizontalPosition){
                            case LEFT:
                                // This method only ever turns slots on; slots no button maps to
                                // are not hidden here.
                                binding.onboardingButton105.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton105, button.buttonImage);
                                // The listener is replaced only when non-null. If two buttons
                                // share a slot, the later one's image wins, but the earlier
                                // listener stays when the later button has none.
                                if (button.onClickListener != null) binding.onboardingButton105.setOnClickListener(button.onClickListener);
                                break;
                            case CENTER:
                                binding.onboardingButton205.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton205, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton205.setOnClickListener(button.onClickListener);
                                break;
                            case RIGHT:
                                binding.onboardingButton305.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton305, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton305.setOnClickListener(button.onClickListener);
                                break;

                        }
                        // Leaves the vertical switch; without this break control would fall into
                        // the PERCENT_10 case and could fill a second slot for the same button.
                        break;
                    case PERCENT_10:
                        switch (button.horizontalPosition){
                            case LEFT:
                                binding.onboardingButton110.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton110, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton110.setOnClickListener(button.onClickListener);
                                break;
                            case CENTER:
                                binding.onboardingButton210.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton210, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton210.setOnClickListener(button.onClickListener);
                                break;
                            case RIGHT:
                                binding.onboardingButton310.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton310, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton310.setOnClickListener(button.onClickListener);
                                break;

                        }
                        break;
                    case PERCENT_20:
                        switch (button.horizontalPosition){
                            case LEFT:
                                binding.onboardingButton120.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton120, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton120.setOnClickListener(button.onClickListener);
                                break;
                            case CENTER:
                                binding.onboardingButton220.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton220, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton220.setOnClickListener(button.onClickListener);
                                break;
                            case RIGHT:
                                binding.onboardingButton320.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton320, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton320.setOnClickListener(button.onClickListener);
                                break;

                        }
                        break;
                    case PERCENT_30:
                        switch (button.horizontalPosition){
                            case LEFT:
                                binding.onboardingButton130.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton130, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton130.setOnClickListener(button.onClickListener);
                                break;
                            case CENTER:
                                binding.onboardingButton230.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton230, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton230.setOnClickListener(button.onClickListener);
                                break;
                            case RIGHT:
                                binding.onboardingButton330.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton330, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton330.setOnClickListener(button.onClickListener);
                                break;

                        }
                        break;
                    case PERCENT_40:
                        switch (button.horizontalPosition){
                            case LEFT:
                                binding.onboardingButton140.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton140, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton140.setOnClickListener(button.onClickListener);
                                break;
                            case CENTER:
                                binding.onboardingButton240.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton240, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton240.setOnClickListener(button.onClickListener);
                                break;
                            case RIGHT:
                                binding.onboardingButton340.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton340, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton340.setOnClickListener(button.onClickListener);
                                break;

                        }
                        break;
                    // This row follows the same pattern as the ones above; only the binding field
                    // names change with the percent.
                    case PERCENT_50:
                        switch (button.horizontalPosition){
                            case LEFT:
                                binding.onboardingButton150.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton150, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton150.setOnClickListener(button.onClickListener);
                                break;
                            case CENTER:
                                binding.onboardingButton250.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton250, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton250.setOnClickListener(button.onClickListener);
                                break;
                            case RIGHT:
                                binding.onboardingButton350.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton350, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton350.setOnClickListener(button.onClickListener);
                                break;

                        }
                        break;
                    case PERCENT_60:
                        switch (button.horizontalPosition){
                            case LEFT:
                                binding.onboardingButton160.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton160, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton160.setOnClickListener(button.onClickListener);
                                break;
                            case CENTER:
                                binding.onboardingButton260.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton260, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton260.setOnClickListener(button.onClickListener);
                                break;
                            case RIGHT:
                                binding.onboardingButton360.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton360, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton360.setOnClickListener(button.onClickListener);
                                break;

                        }
                        break;
                    case PERCENT_70:
                        switch (button.horizontalPosition){
                            case LEFT:
                                binding.onboardingButton170.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton170, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton170.setOnClickListener(button.onClickListener);
                                break;
                            case CENTER:
                                binding.onboardingButton270.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton270, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton270.setOnClickListener(button.onClickListener);
                                break;
                            case RIGHT:
                                binding.onboardingButton370.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton370, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton370.setOnClickListener(button.onClickListener);
                                break;

                        }
                        break;
                    case PERCENT_80:
                        switch (button.horizontalPosition){
                            case LEFT:
                                binding.onboardingButton180.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton180, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton180.setOnClickListener(button.onClickListener);
                                break;
                            case CENTER:
                                binding.onboardingButton280.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton280, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton280.setOnClickListener(button.onClickListener);
                                break;
                            case RIGHT:
                                binding.onboardingButton380.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton380, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton380.setOnClickListener(button.onClickListener);
                                break;
                        }
                        break;
                    // PERCENT_90 is the last of the ten vertical values, so every vertical
                    // position has its own row of three slots.
                    case PERCENT_90:
                        switch (button.horizontalPosition){
                            case LEFT:
                                binding.onboardingButton190.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton190, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton190.setOnClickListener(button.onClickListener);
                                break;
                            case CENTER:
                                binding.onboardingButton290.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton290, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton290.setOnClickListener(button.onClickListener);
                                break;
                            case RIGHT:
                                binding.onboardingButton390.setVisibility(View.VISIBLE);
                                setButtonImage(binding.onboardingButton390, button.buttonImage);
                                if (button.onClickListener != null) binding.onboardingButton390.setOnClickListener(button.onClickListener);
                                break;
                        }
                        break;

                }
            }
        }
    }

    /**
     * Inflates the layout without attaching it to container, since the fragment framework attaches
     * the returned root itself, then draws the background before the buttons. Both steps read
     * fields filled only by the Builder, so a page made through the no-argument constructor shows
     * just the bare layout.
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // The binding must be assigned before the drawing steps below, because initButtons reads
        // it directly.
        binding = FragmentOnboardingPageBinding.inflate(inflater, container, false);
        if (backgroundImage != null){
            setBackgroundImage(binding.onboardingBackgroundImage, backgroundImage);
        }
        // An empty list is skipped as well as a null one. A Builder-made page starts with an empty
        // list, so a page that never had addButton called takes this path.
        if (onBoardingButtons != null && onBoardingButtons.size()>0){
            initButtons();
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the view hierarchy, because the fragment instance can
        // outlive its view. initButtons must not run again until onCreateView assigns a new
        // binding.
        binding = null;
    }

    /**
     * Adds nothing beyond the superclass call; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Applies the first available source in a fixed order: URL, bitmap, drawable, background
     * color, then resource id, and ignores the rest once one matches. For example, an image with
     * both a URL and a bitmap loads the URL and never shows the bitmap. A null backgroundImage
     * does nothing.
     */
    public void setBackgroundImage(ImageView imageView, OnBoardingBackgroundImage backgroundImage){
        if (backgroundImage != null){
            if (backgroundImage.getImageURL() != null){
                // Picasso fetches the URL asynchronously and writes into imageView when done, so
                // the view may briefly show the placeholder or nothing.
                RequestCreator requestCreator = Picasso.get().load(backgroundImage.getImageURL());
                // Zero or negative ids mean no placeholder: only positive values are passed to
                // Picasso, and the error image below follows the same rule.
                if (backgroundImage.getPlaceholderImage()>0) requestCreator.placeholder(backgroundImage.getPlaceholderImage());
                if (backgroundImage.getErrorImage()>0) requestCreator.error(backgroundImage.getErrorImage());
                requestCreator.into(imageView);
            } else if (backgroundImage.getImageBitMap() != null){
                imageView.setImageBitmap(backgroundImage.getImageBitMap());
            } else if (backgroundImage.getImageDrawable() != null){
                imageView.setImageDrawable(backgroundImage.getImageDrawable());
            } else if (backgroundImage.getBackgroundColor() != null){
                // Any non-null background color is applied to the view's background.
                imageView.setBackgroundColor(backgroundImage.getBackgroundColor().toArgb());
            } else if (backgroundImage.getImageResource() != 0){
                // This branch sets the resource as the background of the binding's background view
                // instead of using the imageView argument, and does nothing when the binding is
                // null, for example after onDestroyView.
                if (binding != null) binding.onboardingBackgroundImage.setBackgroundResource(backgroundImage.getImageResource());
            }
        }
    }
    /**
     * Fills one button slot from the first available source in this order: URL, bitmap, drawable,
     * resource id, plain text, then styled OnBoardingText. There is no color option here, and a
     * resource id becomes the image itself rather than a background. A null buttonImage, or one
     * with no source set, leaves the view unchanged.
     */
    public void setButtonImage(ImageView imageView, OnBoardingButtonImage buttonImage){
        if (buttonImage != null){
            if (buttonImage.getImageURL() != null){
                RequestCreator requestCreator = Picasso.get().load(buttonImage.getImageURL());
                // As with the background, only positive placeholder and error ids are applied.
                if (buttonImage.getPlaceholderImage()>0) requestCreator.placeholder(buttonImage.getPlaceholderImage());
                if (buttonImage.getErrorImage()>0) requestCreator.error(buttonImage.getErrorImage());
                requestCreator.into(imageView);
            } else if (buttonImage.getImageBitMap() != null){
                imageView.setImageBitmap(buttonImage.getImageBitMap());
            } else if (buttonImage.getImageDrawable() != null){
                imageView.setImageDrawable(buttonImage.getImageDrawable());
            } else if (buttonImage.getImageResource() != 0){
                imageView.setImageResource(buttonImage.getImageResource());
            } else if (StringUtils.isNotEmpty(buttonImage.getText())){
                // Reached only when every image source is empty and the text is neither null nor
                // empty. It renders the text as a drawable using the fragment's resources, and
                // getResources throws IllegalStateException if the fragment is not attached.
                imageView.setImageDrawable(new TextDrawable(getResources(), buttonImage.getText()));
            }else if (buttonImage.getOnBoardingText() != null && getContext() != null){
                // Because of the context check above, a detached fragment skips the styled text
                // silently rather than failing.
                TextDrawableAdvanced drawableAdvanced = new TextDrawableAdvanced(getContext());
                // Text, size, color and typeface are copied from the OnBoardingText one by one
                // before the drawable is put on the view.
                drawableAdvanced.setText(buttonImage.getOnBoardingText().getText());
                drawableAdvanced.setTextSize(buttonImage.getOnBoardingText().getTextSize());
                drawableAdvanced.setTextColor(buttonImage.getOnBoardingText().getColor());
                drawableAdvanced.setTypeface(buttonImage.getOnBoardingText().getTypeFace());
                imageView.setImageDrawable(drawableAdvanced);
            }
        }
    }

    /**
     * Only stores the listener for later retrieval through getCloseBtnClickListener; it can be set
     * before or after the view exists.
     */
    public void setCloseBtnClickListener(View.OnClickListener closeBtnClickListener) {
        this.closeBtnClickListener = closeBtnClickListener;
    }

    /**
     * Creates the page from the data collected by the Builder
     * @param builder Builder Data Object
     */
    private OnBoardingPage(Builder builder) {
        // The page keeps the Builder's own list instance. Buttons added to the same Builder after
        // build() therefore also show on this page, provided they are added before its view is
        // created.
        this.onBoardingButtons = builder.onBoardingButtons;
        this.backgroundImage = builder.backgroundImage;
    }

    /**
     * Empty constructor needed by the Framework
     */
    public OnBoardingPage() {
        super();
    }

    /**
     * Builder class for OnBoardingPage.
     */
    public static class Builder {
        /**
         * Starts empty rather than null, so build() never hands a null list to the page.
         * Duplicates and null entries are accepted as given.
         */
        ArrayList<OnBoardingButton> onBoardingButtons = new ArrayList<>();
        /**
         * Required: build() refuses to create a page while this is null.
         */
        OnBoardingBackgroundImage backgroundImage;

        /**
         * Constructor to set the Background of the Onboarding Page
         * @param backgroundImage Background for the Input Page
         */
        public Builder(OnBoardingBackgroundImage backgroundImage) {
            // A null argument is accepted here and rejected only later by build().
            this.backgroundImage = backgroundImage;
        }

        /**
         * Add a new Button with definitions
         * @param button Button
         * @return More to add
         */
        public Builder addButton(OnBoardingButton button) {
            // Buttons keep insertion order, which decides whose image wins when two share a slot.
            onBoardingButtons.add(button);
            // Returning this lets addButton calls be chained, ending in build().
            return this;
        }

        /**
         * Build the Page
         * @return Built Page
         */
        public OnBoardingPage build(){
            // This is the only check build() makes. Buttons are not inspected, so null entries or
            // null positions surface only when initButtons runs.
            if (backgroundImage==null) {
                throw new IllegalStateException("No Image set as Background");
            }
            return new OnBoardingPage(this);
        }
    }

}
