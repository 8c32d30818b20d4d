/*
 * Looks up a card number by its leading digits in a fixed prefix table and returns the matching
 * description, or an empty string.
 */
package com.selbetor.chatui.utils;

/**
 * 按卡号前六位（发卡行识别码）识别银行卡；银行名称与开户行选择列表（city.json的banks）一致
 */
public class BankUtil {
    /**
     * Each row is {prefix, description}. Rows are tried in order, and the first prefix the card
     * number starts with wins.
     */
    private static final String[][] BINS = {
            {"622202", "工商银行·牡丹灵通卡·借记卡"},
            {"622208", "工商银行·牡丹灵通卡·借记卡"},
            {"622848", "农业银行·金穗通宝卡·借记卡"},
            {"621700", "建设银行·龙卡储蓄卡·借记卡"},
            {"622700", "建设银行·龙卡储蓄卡·借记卡"},
            {"601382", "中国银行·长城电子借记卡·借记卡"},
            {"621661", "中国银行·长城电子借记卡·借记卡"},
            {"622262", "交通银行·太平洋借记卡·借记卡"},
            {"622588", "招商银行·一卡通·借记卡"},
            {"621799", "邮储银行·绿卡通·借记卡"},
            {"622188", "邮储银行·绿卡·借记卡"},
    };

    /** “银行名称·卡名·卡种”；识别不了时返回空串 */
    public static String getNameOfBank(String cardNo) {
        if (cardNo != null) {
            for (String[] bin : BINS) {
                if (cardNo.startsWith(bin[0])) return bin[1];
            }
        }
        // A null card number and one that matches no row both end here.
        return "";
    }
}
