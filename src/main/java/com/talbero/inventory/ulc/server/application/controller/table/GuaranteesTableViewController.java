/*
 * Drives the guarantees table screen and the update form opened from it. The table query keeps
 * only the guarantee types the user may view or edit, and the table sorts by key, highest first.
 * The update command works on the first of the most recent primary keys. For each decision it
 * re-reads that guarantee's type, override type and voided-or-expired date. The guarantee type
 * picks the submit API name, the window title, the layout, and which widgets are required or
 * enabled. Listeners on the type and expiry widgets enable or disable the payment fields and move
 * a chosen expiry time to 23:59:59 in the user's time zone.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.query.common.api.SortSequence;
import com.talbero.framework.ulc.server.application.controller.form.ApiNameUpdateSubmitter;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.DateTimeFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.ulc.server.application.view.form.GuaranteeUpdateFormLayoutStrategy;
import com.canoo.ulc.community.textfield.application.ULCSelectOnFocusTextField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

public class GuaranteesTableViewController extends ArgoDefaultVariformTableViewController {

	/**
	 * Each constructor only hands its table or variform ids to the base controller.
	 */
	public GuaranteesTableViewController(TableVariform inTable) {
		super(inTable);
	}

	public GuaranteesTableViewController(String inTableVariformId) {
		super(inTableVariformId);
	}

	public GuaranteesTableViewController(String inTableVariformId, String inFormVariformId) {
		super(inTableVariformId, inFormVariformId);
	}

	@Override
	protected void configureTableView(IMetafieldTableView inTableView) {
		super.configureTableView(inTableView);

        // Runs after the base configuration so this descending ordering by guarantee key replaces
        // any ordering set there.
        inTableView.getTable().getMetafieldTableModel().setOrderings(
                new SortSequence(Ordering.desc(ArgoExtractField.GNTE_GKEY)));
	}

	/**
	 * Category key that groups this table's popup menu entries.
	 */
	protected String getPopupMenuGroupCategory() {
		return "gnte";
	}

	@Override
	protected DataQuery createQuery() {
		TableQueryFactory tableQueryFactory = new TableQueryFactory();
		// The base query comes from the table definition; the type predicate below is added on top
		// of it.
		DomainQuery query = tableQueryFactory.createDomainQuery(getTable(), getTableDefinition());

		// One predicate per privilege pair; OAC and CREDIT_PREAUTHORIZE share a predicate because
		// both fall under the unit guarantee privileges.
		UserContext context = getUserContext();
		PredicateIntf oacOrCreditPreauthorize = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE,
				new GuaranteeTypeEnum[]{GuaranteeTypeEnum.OAC, GuaranteeTypeEnum.CREDIT_PREAUTHORIZE});
		PredicateIntf waiver = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE, new GuaranteeTypeEnum[]{GuaranteeTypeEnum.WAIVER});
        PredicateIntf prepay = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE, new GuaranteeTypeEnum[]{GuaranteeTypeEnum.PRE_PAY});
        PredicateIntf paid = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE, new GuaranteeTypeEnum[]{GuaranteeTypeEnum.PAID});

		// Either the view or the edit privilege admits a type, and the admitted types are ORed
		// together. For example, a user holding only waiver view and paid edit gets WAIVER OR
		// PAID.
		Junction disjunction = PredicateFactoryBase.disjunction();
		if (ArgoPrivs.UNIT_GUARANTEE_VIEW.isAllowed(context) || ArgoPrivs.UNIT_GUARANTEE_EDIT.isAllowed(context)) {
			disjunction.add(oacOrCreditPreauthorize);
		}
		if (ArgoPrivs.UNIT_WAIVER_VIEW.isAllowed(context) || ArgoPrivs.UNIT_WAIVER_EDIT.isAllowed(context)) {
			disjunction.add(waiver);
		}
		if (ArgoPrivs.UNIT_PREPAY_GUARANTEE_VIEW.isAllowed(context) ||
                ArgoPrivs.UNIT_PREPAY_GUARANTEE_EDIT.isAllowed(context)) {
            disjunction.add(prepay);
        }
        if (ArgoPrivs.UNIT_PAID_GUARANTEE_VIEW.isAllowed(context) ||
                ArgoPrivs.UNIT_PAID_GUARANTEE_EDIT.isAllowed(context)) {
            disjunction.add(paid);
        }
		// An empty disjunction would add no restriction, so a user with none of the eight
		// privileges gets a gkey-is-null predicate instead, which excludes every row that has a
		// key.
		if (disjunction.getPredicateCount() > 0) {
			query.addDqPredicate(disjunction);
		} else {
			query.addDqPredicate(PredicateFactory.isNull(ArgoExtractField.GNTE_GKEY));
		}

		return query;
	}

	/**
	 * Returns null when no form id is given, so there is no update command in that case.
	 */
	protected IEntityCommand createUpdateCommand(String inFormId, final IMetafieldTableView inTableView) {
		return inFormId != null ? new ShowUpdateFormCommand(inFormId) {
			protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {

				// The submitter is chosen per form opening, from the type of the guarantee being
				// edited.
				UpdateFormDataCommand command = new UpdateFormDataCommand(inMetafieldFormView, inFormWindow);
				command.setSubmitter(new ApiNameUpdateSubmitter(getAppropriateApiName()));
				return command;
			}

			// Only WAIVER goes to invUpdateWaiver. Every other type, and a null type, goes to
			// invUpdateGuarantee.
			private String getAppropriateApiName() {
				GuaranteeTypeEnum gnteType = getGnteType();
				String apiName;
				if (GuaranteeTypeEnum.WAIVER.equals(gnteType)) {
					apiName = "invUpdateWaiver";
				} else {
					apiName = "invUpdateGuarantee";
				}
				return apiName;
			}

            @Nullable
            protected String createTitle(Form inForm, FormAction inFormAction, ValueHolder inCurrentValues) {
                // The action label is looked up only for UPDATE; for other actions actionString
                // stays null when it is concatenated.
                String actionString = null;
                if (FormAction.UPDATE.equals(inFormAction)) {
                    actionString = ViewHelper.getTranslation(FrameworkPropertyKeys.LABEL_ACTION_EDIT);
                }

                // The title word follows the same WAIVER check as the API name, so a waiver form
                // reads as the translated edit label followed by Waiver.
                String title = GuaranteeTypeEnum.WAIVER.equals(getGnteType()) ? "Waiver" : "Guarantee";
                title = actionString + " " + title;
                return title;
            }

            // Reads element 0 of the most recent primary keys, so at least one row must be
            // selected. The type is fetched from the Guarantee entity on every call rather than
            // cached.
            @Nullable
			final GuaranteeTypeEnum getGnteType() {
				Serializable gnteGkey = getMostRecentPrimaryKeys()[0];
				GuaranteeTypeEnum gnteType = (GuaranteeTypeEnum) ViewHelper.getEntityFieldValue("Guarantee", gnteGkey, ArgoExtractField.GNTE_GUARANTEE_TYPE);
				return gnteType;
			}

			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new DefaultMetafieldFormViewFactory(inForm, inFormAction) {
					@Override
					protected void configureView(IMetafieldFormView inView) {
						// Runs after the default view setup. configureEditPrivilege disables every
						// widget when isEditAllowed is true. The payment step below enables its
						// widget only when isEditAllowed is false, so it never undoes that
						// disabling.
						super.configureView(inView);
                        configureExpireDateWidget(inView);
						configureEditPrivilege(inView);
						configurePaymentTypeWidget(inView);
						configureAmountWidget(inView);
						configureWaiverTypeWidget(inView);
					}

					// The override value type is required only on waivers; forms without this
					// widget are left unchanged.
					private void configureWaiverTypeWidget(IMetafieldFormView inView) {
						IFormWidget waiverTypeWidget = inView.getForm().getFormWidget(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE);

						if(waiverTypeWidget != null) {
							waiverTypeWidget.setRequired(GuaranteeTypeEnum.WAIVER.equals(getGnteType()));
						}
					}

					private void configureAmountWidget(IMetafieldFormView inView) {
						IFormWidget gnteTypeWidget = inView.getForm().getFormWidget(ArgoExtractField.GNTE_GUARANTEE_TYPE);
						IFormWidget amountWidget = inView.getForm().getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);

						// Both widgets must be on the form; the type itself is taken from the
						// stored entity, not from the widget.
						if(gnteTypeWidget != null && amountWidget != null) {
							GuaranteeTypeEnum gnteType = getGnteType();

							GuaranteeOverrideTypeEnum waiverType = getWaiverType();

							// The amount is optional only for a WAIVER whose override type is
							// FREE_NOCHARGE. For example, a WAIVER with any other override type,
							// or a PRE_PAY guarantee, still requires an amount.
							boolean waiverAndFreeNoCharge = GuaranteeTypeEnum.WAIVER.equals(gnteType) && GuaranteeOverrideTypeEnum.FREE_NOCHARGE.equals(waiverType);
							amountWidget.setRequired(!waiverAndFreeNoCharge);
						}
					}

					// Same key lookup as getGnteType, reading the override value type field; null
					// when the field has no value.
					@Nullable
					private GuaranteeOverrideTypeEnum  getWaiverType() {
						Serializable gnteGkey = getMostRecentPrimaryKeys()[0];
						return (GuaranteeOverrideTypeEnum) ViewHelper.getEntityFieldValue("Guarantee", gnteGkey, ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE);
					}

					private void configurePaymentTypeWidget(final IMetafieldFormView inView) {
						final IFormWidget gnteTypeWidget = inView.getForm().getFormWidget(ArgoExtractField.GNTE_GUARANTEE_TYPE);
                        final IFormWidget gntePaymentTypeWidget = inView.getForm().getFormWidget(ArgoExtractField.GNTE_PAYMENT_TYPE);

						if(null!=gnteTypeWidget){
							// Handles later changes of the type widget. A value change
							// re-evaluates whether the payment type widget is enabled. The other
							// payment fields then follow whatever enabled state the payment type
							// widget ends up with.
							gnteTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener(){
                                protected void safeValueChanged(final FormValueEvent inEvent){
                                    if(gnteTypeWidget.getValue() != null){
                                        GuaranteeTypeEnum  gnteType = (GuaranteeTypeEnum)gnteTypeWidget.getValue();
                                        // Enabled only for PRE_PAY when isEditAllowed is false for
                                        // the selected guarantee. For example, PRE_PAY with
                                        // UNIT_PREPAY_GUARANTEE_EDIT held and no voided or expired
                                        // date gives enabled.
                                        gntePaymentTypeWidget.setEnabled(GuaranteeTypeEnum.PRE_PAY.equals(gnteType) && !isEditAllowed(getMostRecentPrimaryKeys()[0]));
                                        configurePaymentFields(inView, gntePaymentTypeWidget.getComponent().isEnabled());
                                    }
                                }
                            });

                            // The visitor applies the same rule once, straight away, while the
                            // form is being built. It only acts when the type widget is a
                            // list-of-values widget, because only the AbstractLovFormWidget
                            // overload is overridden.
                            gnteTypeWidget.accept(new AbstractFormWidgetVisitor(){
								public void visit(AbstractLovFormWidget inFormWidget) {
									if(gnteTypeWidget.getValue() != null){
										GuaranteeTypeEnum  gnteType = (GuaranteeTypeEnum)gnteTypeWidget.getValue();
										gntePaymentTypeWidget.setEnabled(GuaranteeTypeEnum.PRE_PAY.equals(gnteType) && !isEditAllowed(getMostRecentPrimaryKeys()[0]));
                                        configurePaymentFields(inView, gntePaymentTypeWidget.getComponent().isEnabled());
									}
								}
							});
						}
					}

                    // Sets each payment field that is present on the form to the given state;
                    // payment fields missing from this form are skipped.
                    final void configurePaymentFields(IMetafieldFormView inView, boolean inIsEnabled){
                        IMetafieldForm form = inView.getForm();
                        MetafieldIdList pymntFields = getPaymentFields();
                        for (MetafieldId field : pymntFields) {
                            IFormWidget formWidget = form.getFormWidget(field);
                            if (formWidget != null) {
                                formWidget.setEnabled(inIsEnabled);
                            }
                        }
                    }

					// The layout is chosen from the stored guarantee type and is handed to
					// GuaranteeUpdateFormLayoutStrategy.
					protected ILayoutStrategy createLayout() {
						return new GuaranteeUpdateFormLayoutStrategy(getGnteType());
					}

					private void configureEditPrivilege(IMetafieldFormView inView) {
						// The value from isEditAllowed is passed directly to setReadOnly. When it
						// is true, every form widget is also disabled.
						boolean isEditAllowed = isEditAllowed(getMostRecentPrimaryKeys()[0]);
						setReadOnly(isEditAllowed);

						IMetafieldForm form = inView.getForm();
						if (isEditAllowed) {
							for (IFormWidget formWidget : form.getFormWidgets()) {
								formWidget.setEnabled(false);
							}
						}
					}

                    /**
                     * Sets the time panel to the end of day when an expiry date is chosen.
                     */
                    private void configureExpireDateWidget(IMetafieldFormView inView) {
                        // Forms without the voided-or-expired date field get no listener.
                        final IFormWidget expireDatewidget = inView.getForm().getFormWidget(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE);
                        if (null != expireDatewidget) {
                            expireDatewidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                                protected void safeValueChanged(final FormValueEvent inEvent) {
                                    // Only a DateTimeFormWidget with a value is handled. Its Date
                                    // is changed in place by setTime, so the widget's own value
                                    // object gets the new time.
                                    if (expireDatewidget instanceof DateTimeFormWidget && expireDatewidget.getValue() != null) {
                                        Date date = (Date) expireDatewidget.getValue();
                                        setTime(date, 23, 59, 59);

                                        // The time text field is looked for as the second child of
                                        // the widget's box pane. It is updated only when its name
                                        // is the field id followed by .time, so a pane with a
                                        // different structure is left alone.
                                        if (expireDatewidget.getComponent() instanceof ULCBoxPane) {
                                            ULCBoxPane dateTimePane = (ULCBoxPane) expireDatewidget.getComponent();
                                            if (dateTimePane.getComponents()[1] instanceof ULCSelectOnFocusTextField) {
                                                ULCSelectOnFocusTextField timeTextField = (ULCSelectOnFocusTextField) (dateTimePane.getComponents()[1]);
                                                if (timeTextField.getName().equals(expireDatewidget.getMetafieldId().getFieldId() + ".time")) {
                                                    timeTextField.setValue(date);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }

                    /**
                     * Sets the time of day of the given date in the user's time zone.
                     */
                    final void setTime(Date inOutDate, int inHours, int inMinutes, int inSeconds) {
                        // The time zone comes from the current request's user context. The assert
                        // guards a missing user context only when assertions are enabled.
                        UlcRequestContext context = UlcRequestContextFactory.currentUlcRequestContext();
                        UserContext userContext = context.getUserContext();
                        assert userContext != null;
                        TimeZone timeZone = userContext.getTimeZone();
                        // The calendar works in the user's zone, so the date keeps the user's
                        // calendar day. For example, 10:15:00 on a given day becomes 23:59:59 that
                        // same day in that zone. Milliseconds are not reset.
                        Calendar calendar = Calendar.getInstance(timeZone);
                        calendar.setTime(inOutDate);
                        calendar.set(Calendar.HOUR_OF_DAY, inHours);
                        calendar.set(Calendar.MINUTE, inMinutes);
                        calendar.set(Calendar.SECOND, inSeconds);
                        // Writes the result back into the caller's Date object instead of
                        // returning a new one.
                        inOutDate.setTime(calendar.getTimeInMillis());
                    }
				};
			}

			// Returns true when the user lacks the edit privilege for the guarantee's type, or
			// when the guarantee has a voided-or-expired date. A null or unlisted type leaves only
			// the voided-or-expired check.
			final boolean isEditAllowed(Serializable inGnteGkey) {
				UserContext context = getUserContext();
				boolean isAllowed = false;
				GuaranteeTypeEnum gnteType = (GuaranteeTypeEnum) ViewHelper.getEntityFieldValue("Guarantee", inGnteGkey, ArgoExtractField.GNTE_GUARANTEE_TYPE);

				if (GuaranteeTypeEnum.WAIVER.equals(gnteType)) {
					isAllowed = !ArgoPrivs.UNIT_WAIVER_EDIT.isAllowed(context);
                } else if (GuaranteeTypeEnum.PRE_PAY.equals(gnteType)) {
                    isAllowed = !ArgoPrivs.UNIT_PREPAY_GUARANTEE_EDIT.isAllowed(context);
                } else if (GuaranteeTypeEnum.PAID.equals(gnteType)) {
                    isAllowed = !ArgoPrivs.UNIT_PAID_GUARANTEE_EDIT.isAllowed(context);
				} else if (GuaranteeTypeEnum.CREDIT_PREAUTHORIZE.equals(gnteType) || GuaranteeTypeEnum.OAC.equals(gnteType)) {
					isAllowed = !ArgoPrivs.UNIT_GUARANTEE_EDIT.isAllowed(context);
				}

				// The voided-or-expired check always reads the first most recent key, not the key
				// passed in.
				return isAllowed || isGnteVoidedOrExpired();
			}

			private boolean isGnteVoidedOrExpired() {
				// Any non-null stored date counts, whatever its value.
				Object voidOrExpiredDate = ViewHelper.getEntityFieldValue("Guarantee", getMostRecentPrimaryKeys()[0], ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE);
				return voidOrExpiredDate != null;
			}

			// Builds a new list of the four payment fields on each call; configurePaymentFields
			// enables or disables these together.
			final MetafieldIdList getPaymentFields(){
				return new MetafieldIdList(new MetafieldId[]{ArgoExtractField.GNTE_PAYMENT_NBR, ArgoExtractField.GNTE_PAYMENT_DATE,
                        ArgoExtractField.GNTE_CHECK_ROUTING_NBR, ArgoExtractField.GNTE_BANK_NAME});
			}
		} : null;
	}
}
