/*
 * A concrete list of income entries, which Collections.sort puts newest first.
 */
package com.selbetor.model.interfaces.inter_doctor;

import com.selbetor.model.domain.model.DoctorAccountTransaction;

import java.util.ArrayList;

public class DoctorAccountTransactionList extends ArrayList<DoctorAccountTransaction> {
}
