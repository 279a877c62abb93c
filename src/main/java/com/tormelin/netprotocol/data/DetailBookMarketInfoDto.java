package com.tormelin.netprotocol.data;

/**
 * A market card on the book detail page: a limited-time offer with its countdown (types 1 and 2)
 * or the SVIP card (type 5); href opens the offer.
 */
public class DetailBookMarketInfoDto extends DetailActiveDataDto {
    public int type;
    public String text;
    public String href;
    public String hrefText;

    /** The card's kind for exposure reports; null before there is a card. */
    public static String getExposeType(DetailBookMarketInfoDto dto) {
        if (dto == null) {
            return null;
        }
        switch (dto.type) {
            case 1:
            case 2:
                return "limited_time";
            case 5:
                return "svip";
            default:
                return "type_" + dto.type;
        }
    }
}
