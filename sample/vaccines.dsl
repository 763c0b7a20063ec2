// The patient's age, bound for later conditions
[condition][ruleflowgroup,Vaccines]There is an age {as_patient_age}={as_patient_age} : Integer()
// Limits the age bound before
[condition][ruleflowgroup,Vaccines]- at least {num_years:\d+}=intValue >= {num_years}
[condition][ruleflowgroup,Vaccines]There is a vaccine {dd_vaccine}=String(this == {dd_vaccine})
[condition][ruleflowgroup,Vaccines]There is a date {as_patient_date} after {dt_date}={as_patient_date} : java.util.Date(this > "{dt_date}")
// Conditions on the values bound before
[condition][ruleflowgroup,Vaccines&eval]Evaluate {cond_conditions}=eval({cond_conditions})
[condition][ruleflowgroup,Vaccines&evalChild]the age {ref_younger_age:\S+} is under {num_under:\d+}={ref_younger_age} < {num_under}
[condition][ruleflowgroup,Vaccines&evalChild]the age {ref_older_age:\S+} is over {num_over:\d+}={ref_older_age} > {num_over}
[consequence][ruleflowgroup,Vaccines]Log the age {ref_patient_age}=System.out.println("age " + {ref_patient_age});
[consequence][ruleflowgroup,Vaccines]Log {str_message}=System.out.println({str_message});
[keyword][]AND=&&
[keyword][]OR=||
