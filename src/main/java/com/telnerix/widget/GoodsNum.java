/*
 * Keeps the goods count in two places, the `num` field and the EditText, and the EditText carries
 * every change. The buttons change `num` and write it back as text, and the text watcher parses
 * the text back into `num`. Typed input follows the same route. When views and linked widgets are
 * set, the watcher then rebuilds the combined total. `getNum` and `getTotal` are what linked
 * widgets read from each other, so three widgets linked to one another keep showing the same sum.
 */
package com.telnerix.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.ToastUtils;

/**
 * Quantity stepper. Each change sets the total to unit price times count, adds the totals of the
 * two linked widgets, and writes it to the amount and need-pay views, once setText and addCost have
 * linked it.
 */
public class GoodsNum extends LinearLayout implements View.OnClickListener {
    private ImageView descrease;
    private ImageView increase;
    private EditText goodsNum;
    /**
     * Mirrors the EditText. The buttons keep it at zero or above, but typed text is stored as
     * whatever int it parses to.
     */
    private int num = 0;
    private Context context;

    private String price;
    private TextView amountTv;
    private String discountPrice;
    private TextView needPayTv;
    private TextView useStateTv;
    private TextView discountWayTv;
    private TextView voucherTv;

    private GoodsNum otherNum1;
    private GoodsNum otherNum2;


    private Button btn;

    public GoodsNum(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GoodsNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GoodsNum(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {

        LayoutInflater.from(context).inflate(R.layout.item_deliver_num, this);
        descrease = (ImageView) findViewById(R.id.descrease);
        increase = (ImageView) findViewById(R.id.increase);
        goodsNum = (EditText) findViewById(R.id.num);
        goodsNum.setText(String.valueOf(num));
        goodsNum.setSelection(goodsNum.getText().toString().length());

        descrease.setOnClickListener(this);
        increase.setOnClickListener(this);

        goodsNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.toString() != null) {

                    // Empty text, such as after the user clears the field, counts as zero. Any
                    // other text must parse as a decimal int.
                    if (!"".equals(s.toString())) {
                        num = Integer.parseInt(s.toString());
                    } else {
                        num = 0;
                    }

                    // Only a widget linked by setText and addCost keeps a total; elsewhere it just counts.
                    if (amountTv == null) {
                        return;
                    }
                    // From here on, `price`, the views from `setText`, and both widgets from
                    // `addCost` are used without null checks, so both calls must come before the
                    // first edit in a linked widget.
                    int total = getTotal();

                    // `getNum` returns "" for a zero count, so a linked widget holding zero is
                    // skipped. Example: this widget at price 5 with count 2 gives 10, `otherNum1`
                    // at count 0 is skipped, and `otherNum2` at price 4 with count 1 adds 4,
                    // showing "$ 14".
                    if (otherNum1.getNum() != null && !"".equals(otherNum1.getNum())) {

                        total += otherNum1.getTotal();

                    }
                    if (otherNum2.getNum() != null && !"".equals(otherNum2.getNum())) {

                        total += otherNum2.getTotal();

                    }

                    amountTv.setText("$ " + total);

                    // Any quantity change resets the use-state label to 未使用 and blanks the
                    // discount-way and voucher views. Amount and need-pay then both show the
                    // undiscounted sum.
                    useStateTv.setText("未使用");
                    discountWayTv.setText("");
                    voucherTv.setText("");

                    needPayTv.setText("$ " + total);


                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.descrease:

                // A click never takes the count below zero. At zero it shows a toast and leaves
                // the text unchanged.
                if (num > 0) {
                    num--;
                    // `setText` fires the watcher, which parses the text back into `num` and
                    // recomputes the totals.
                    goodsNum.setText(String.valueOf(num));
                } else {
                    ToastUtils.toast("数量不能小于0");
                }

                // Puts the caret after the last digit so typing continues at the end.
                goodsNum.setSelection(goodsNum.getText().toString().length());
                break;
            case R.id.increase:
                num++;
                goodsNum.setText(String.valueOf(num));
                goodsNum.setSelection(goodsNum.getText().toString().length());
                break;
            default:
                break;
        }
    }

    public void setTextColor(int i) {
        goodsNum.setTextColor(i);
    }

    public String getNum() {

        // Returns "" for empty or zero text. Otherwise it returns the parsed number reformatted,
        // so "007" comes back as "7".
        return "".equals(goodsNum.getText().toString())
                || Integer.parseInt(goodsNum.getText().toString()) == 0 ? ""
                : Integer.parseInt(goodsNum.getText().toString()) + "";

    }

    public int getTotal() {
        // `price` must be a decimal int string set through `setText`. The product is int
        // arithmetic, for example "12" times 3 gives 36.
        return Integer.parseInt(price) * num;
    }

    /**
     * Only stores references. Nothing is written to these views until the count next changes.
     */
    public void setText(TextView amount, String price, TextView needpay,
                        String diaJia, TextView shiyong, TextView fangshi,
                        TextView yhq) {
        this.amountTv = amount;
        this.price = price;

        this.needPayTv = needpay;
        this.discountPrice = diaJia;
        this.useStateTv = shiyong;
        this.discountWayTv = fangshi;
        this.voucherTv = yhq;

    }

    public void addCost(GoodsNum otherNum1, GoodsNum otherNum2) {
        this.otherNum1 = otherNum1;
        this.otherNum2 = otherNum2;
    }

    public void setDiscount(String num, Button btn) {
        discountPrice = num;
        this.btn = btn;
    }

}
