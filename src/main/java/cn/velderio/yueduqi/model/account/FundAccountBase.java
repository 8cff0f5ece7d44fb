/*
 * Empty base type that AccountFundManager extends; it declares no members.
 */
package cn.velderio.yueduqi.model.account;

public abstract class FundAccountBase {
}
