package com.example.unitv.ui.movies;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class NotebookPageTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        // Páginas fora da vista ficam invisíveis; as visíveis ganham leve rotação e escala
        if (position < -1) {
            page.setAlpha(0f);
            page.setRotationY(0);
        } else if (position <= 1) {
            page.setAlpha(Math.max(1 - Math.abs(position) * 0.3f, 0.7f));
            page.setRotationY(15 * position);  // Rotação leve (efeito de inclinação de papel)
            float scale = 1 - Math.abs(position) * 0.1f; // Leve escala
            page.setScaleX(Math.max(scale, 0.9f));
            page.setScaleY(Math.max(scale, 0.9f));
        } else {
            page.setAlpha(0f);
            page.setRotationY(0);
        }
    }
}
