/*
 * Converts a decimal-degree value into a degrees, minutes and seconds string, truncating each
 * part. For 116.5083 the steps are 116 degrees, then 60 × 0.5083 = 30.498 for 30 minutes, then 60
 * × 0.498 ≈ 29.9 truncated to 29 seconds, giving 116°30′29″.
 */
package com.privalix.height.altitudetools.utils;

public class Util {
    public static String dblToLocation(double data) {
        int tmp_i_du, tmp_i_fen, tmp_i_miao;
        double tmp_d_fen;
        String ret_s = "";

        // The int cast truncates toward zero, so for negative input each part carries its own
        // minus sign, e.g. -73.5 gives -73°-30′0″.
        tmp_i_du = (int) data;
        ret_s = String.valueOf(tmp_i_du) + "\u00B0"; //附加度

        //处理 分
        tmp_d_fen = 60 * (data - tmp_i_du);
        tmp_i_fen = (int) (60 * (data - tmp_i_du));
        ret_s = ret_s.concat(String.valueOf(tmp_i_fen) + "\u2032"); //附加分

        //处理 秒
        tmp_i_miao = (int) (60 * (tmp_d_fen - tmp_i_fen));
        ret_s = ret_s.concat(String.valueOf(tmp_i_miao) + "\u2033"); //附加秒
        return ret_s;
    }
}
