/*
 * A concrete list type for settlement records, which can be sorted newest first through their
 * compareTo.
 */
package com.selbetor.model.interfaces.inter_doctor;

import com.selbetor.model.domain.model.DoctorAccountSettleTransaction;

import java.util.ArrayList;

public class DoctorAccountSettleTransactionList extends ArrayList<DoctorAccountSettleTransaction> {
}
