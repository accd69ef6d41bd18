/*
 * Global scale factor that the billing views multiply their pixel offsets by.
 */
package cn.telvebex.gamebilling.view;

/**
 * 计费界面的缩放比例，Image按它缩放图片（不能为0）
 */
public class OpeningAnimation {

    public static float sRatio = 1.0f;

}
