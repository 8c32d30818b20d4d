/*
 * Checks the ECG result codec. A helper's classfy and result maps are encoded to JSON and decoded
 * back, and the display text is rebuilt from that JSON. Missing text or text in a foreign shape
 * yields empty output instead of an error.
 */
package com.selbetor.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ECGDataUtilTest {

    @Test
    public void resultRoundTripKeepsCodesAndOrder() {
        ECGDataUtil.ECGDataResultHelper h = new ECGDataUtil.ECGDataResultHelper();
        h.getClassfy().put("1901", "正常心电图");
        h.getResult().put("1", "窦性心律");
        h.getResult().put("27", "室性早搏");
        String json = ECGDataUtil.encodeResult(h);

        ECGDataUtil.ECGDataResultHelper back = ECGDataUtil.decodeResult(json);
        assertEquals(h.getClassfy(), back.getClassfy());
        // Result codes come back in insertion order, 1 then 27.
        assertEquals("[1, 27]", back.getResult().keySet().toString());
        assertEquals("正常心电图", ECGDataUtil.getClassByJson(json));
        // Result texts are joined with a full-width comma and no space.
        assertEquals("窦性心律，室性早搏", ECGDataUtil.getResultByJson(json));
    }

    @Test
    public void missingOrForeignTextShowsEmpty() {
        assertEquals("", ECGDataUtil.getClassByJson(null));
        assertEquals("", ECGDataUtil.getResultByJson(""));
        assertTrue(ECGDataUtil.decodeResult("窦性心律").getResult().isEmpty());
        // JSON that has a classfy map but no result map still gives empty result text, and
        // non-JSON text decodes to an empty result.
        assertEquals("", ECGDataUtil.getResultByJson("{\"classfy\":{\"0\":\"异常\"}}"));
    }
}
