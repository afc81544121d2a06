package com.zendeno.droidautomation;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.libs.core.WDCore;

// Section des options du profil
public class ProfileOptionsFragment extends Fragment {

    // Bouton de modification du statut de profil
    private Button toggleButton;

    // Creation du fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.section_options, container, false);

        // toggleButton stays null until this view is created.
        toggleButton = (Button) rootView.findViewById(R.id.button_toggle_status);

        // Il ne contient que le bouton de changement de statut...
        // et basta...
        return rootView;
    }

    // Mise à jour de l'etat du profil
    public void updateStatus(AutomationProfile _profile){
        // Calls made before onCreateView are ignored, so the status must be pushed again once the
        // view exists.
        if(toggleButton != null) {

            Drawable _iconDrawable;

            // The text and the start-side icon are both set from isEnabled, keeping them in step.
            if (_profile.isEnabled()) {
                toggleButton.setText(R.string.profile_enabled);
                _iconDrawable = WDCore.getInstance().getApplicationContext().getResources()
                        .getDrawable(R.drawable.opt_profile_enabled);
            } else {
                toggleButton.setText(R.string.profile_disabled);
                _iconDrawable = WDCore.getInstance().getApplicationContext().getResources()
                        .getDrawable(R.drawable.opt_profile_disabled);
            }

            // On assigne l'icone au bouton
            toggleButton.setCompoundDrawablesWithIntrinsicBounds(_iconDrawable, null, null, null);
        }
    }
}
