/*
 * Holds a list-style server reply: the data items, cart errors, status and message fields, and
 * counts, with helpers to test success and read the record total.
 */
package cdv.liangping.mobilestation.api;

import cdv.liangping.mobilestation.data.ErrorMsg;

import java.util.List;

public class Abs<T> {
    public List<T> data;
    public List<ErrorMsg> cart_err;
    public String status;
    public String type;
    public String total = ""; // 总记录数
    public String msg;
    public String order_sn;
    public String order_sn_nums;
    
 public int praise_num = 0;
 public int down_num = 0;
    
    public boolean isSuccess() {
        return status.equals("000001");
    }

    /**
     * Parses total as an integer and returns 0 when it is not a number, including its empty
     * default.
     */
    public int getTotalRecord() {
        int record = 0;
        try {
            record = Integer.parseInt(total);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return record;
    }
}
