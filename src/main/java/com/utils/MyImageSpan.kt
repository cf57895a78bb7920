package com.utils

import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** The badge in front of a goods title, on the text's baseline. */
class MyImageSpan(drawable: Drawable) : ImageSpan(drawable, ALIGN_BASELINE)
