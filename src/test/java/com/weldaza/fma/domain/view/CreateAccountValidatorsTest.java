/*
 * Checks the create-account validators through a CreateAccountViewDomain whose required fields all
 * hold valid values before each test. Each test then breaks one field and sees both that field's
 * isValid and the form's validateFields react.
 */
package com.weldaza.fma.domain.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The create-account form's validators, run by the form's own validation.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountValidatorsTest {

    private CreateAccountViewDomain domain;

    @Before
    public void fillRequiredFields() {
        domain = new CreateAccountViewDomain(
                CredentialsManager.getInstance(RuntimeEnvironment.getApplication()), null);
        // The fields are enum constants, so their values outlive a single test; every required
        // field is refilled here, with Value by default and with proper values where a format or a
        // match is checked.
        for (CreateAccountFields field : domain.getRequiredFields()) {
            field.getInfo().setValue("Value");
        }
        CreateAccountFields.Username.getInfo().setValue("ana@example.com");
        CreateAccountFields.Email.getInfo().setValue("ana@example.com");
        // Password and confirmation get the same value, as in a form that should pass.
        CreateAccountFields.Password.getInfo().setValue("secret1");
        CreateAccountFields.ConfirmPassword.getInfo().setValue("secret1");
    }

    @Test
    public void requiredLiabilityReleasePassesWhileStillEmpty() {
        // As when the gym's liability info is enabled: the release is required, and it is filled
        // only after the form validates.
        CreateAccountFields.LiabilityRelease.setRequired(true);
        CreateAccountFields.LiabilityRelease.getInfo().setValue("");
        // An empty string passes while null fails: a required release counts as missing only when
        // it has no value at all.
        assertTrue(domain.validateFields());

        CreateAccountFields.LiabilityRelease.getInfo().setValue(null);
        assertFalse(domain.validateFields());
    }

    @Test
    public void usernameMustBeAnEmailInAnyCase() {
        CreateAccountFields.Username.getInfo().setValue("Ana.Smith@Example.COM");
        assertTrue(CreateAccountFields.Username.isValid());
        // A domain with no dot is refused, and so is text with a space and no at sign; the last
        // failure also makes the whole form fail.
        CreateAccountFields.Username.getInfo().setValue("ana@localhost");
        assertFalse(CreateAccountFields.Username.isValid());
        CreateAccountFields.Username.getInfo().setValue("ana smith");
        assertFalse(CreateAccountFields.Username.isValid());
        assertFalse(domain.validateFields());
    }

    @Test
    public void blankTextFieldFails() {
        assertTrue(domain.validateFields());
        // Three spaces are treated as blank, so the field fails even though its length is not
        // zero.
        CreateAccountFields.FirstName.getInfo().setValue("   ");
        assertFalse(CreateAccountFields.FirstName.isValid());
        assertFalse(domain.validateFields());
    }
}
