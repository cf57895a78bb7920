/*
 * Builds SpannableStrings that put an icon before a message. The text gets two leading spaces, and
 * the first space is covered by a span holding the icon at its natural size, leaving the second as
 * a gap. The icon is chosen by platform flag, or is the free-mail icon.
 */
package com.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString

import com.bralevo.R

object CommodityImageHelper {
    fun setCommodityLeftImage(context: Context, flag: String, msg: String): SpannableString {
        // For msg "Shoe" the text is "  Shoe", and the span covers index 0..1.
        val string = SpannableString("  $msg")
        val drawable: Drawable
        // Flags "0" through "4" each pick one icon; any other value falls back to the same icon as
        // "0".
        when (flag) {
            "0" ->
                //淘宝
                drawable = context.resources.getDrawable(R.mipmap.goods_taobao)
            "1" ->
                //天猫
                drawable = context.resources.getDrawable(R.mipmap.goods_tianmao)
            "2" ->
                //京东
                drawable = context.resources.getDrawable(R.mipmap.goods_jingdong)
            "3" ->
                //拼多多
                drawable = context.resources.getDrawable(R.mipmap.goods_pinduoduo)
            "4" ->
                //蘑菇街
                drawable = context.resources.getDrawable(R.mipmap.goods_mogujie)
            else ->
                //淘宝
                drawable = context.resources.getDrawable(R.mipmap.goods_taobao)

        }
        // A drawable with empty bounds draws nothing, so the intrinsic size is set here before the
        // drawable is wrapped.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val span = MyImageSpan(drawable)
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of 0..1 outside the span.
        string.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return string
    }

    fun setCommodityLeftBGImage(context: Context, flag: String, msg: String): SpannableString {
        val string = SpannableString("  $msg")
        val drawable: Drawable
        // Same flag mapping as above, using the commodity_ images instead of the goods_ ones.
        when (flag) {
            "0" ->
                //淘宝
                drawable = context.resources.getDrawable(R.mipmap.commodity_taobao)
            "1" ->
                //天猫
                drawable = context.resources.getDrawable(R.mipmap.commodity_tianmao)
            "2" ->
                //京东
                drawable = context.resources.getDrawable(R.mipmap.commodity_jingdong)
            "3" ->
                //拼多多
                drawable = context.resources.getDrawable(R.mipmap.commodity_pinduoduo)
            "4" ->
                //蘑菇街
                drawable = context.resources.getDrawable(R.mipmap.commodity_mogujie)
            else ->
                //淘宝
                drawable = context.resources.getDrawable(R.mipmap.commodity_taobao)

        }
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val span = MyImageSpan(drawable)
        string.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return string
    }
    fun setCommodityFreeMailImage(context: Context, msg: String): SpannableString {
        val string = SpannableString("  $msg")
        // This method takes no flag, so every result uses the free-mail icon.
        val drawable = context.resources.getDrawable(R.mipmap.free_mail)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val span = MyImageSpan(drawable)
        string.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return string
    }
}
