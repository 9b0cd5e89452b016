/*
 * Plain data holder for a user's demographic fields, all stored as strings. Gson in UserManager
 * fills it through the public fields and the no-argument constructor. Builder collects values
 * through chained setters and copies them into a new instance on build.
 */
package de.pelrivo.webapp.library.user;

import androidx.annotation.NonNull;

public class UserProfile {

    /**
     * Public and mutable; age and year of birth are strings too, and any field may be null.
     */
    public String gender;
    public String age;
    public String yearOfBirth;
    public String city;
    public String zip;
    public String country;

    public UserProfile() {
    }

    /**
     * Copies the builder's values at build time, so later setter calls do not affect a profile
     * already built.
     */
    private UserProfile(Builder builder) {
        gender = builder.gender;
        age = builder.age;
        yearOfBirth = builder.yearOfBirth;
        city = builder.city;
        zip = builder.zip;
        country = builder.country;
    }

    @NonNull
    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes.
        return "UserProfile{" +
                "gender='" + gender + '\'' +
                ", age='" + age + '\'' +
                ", yearOfBirth='" + yearOfBirth + '\'' +
                ", city='" + city + '\'' +
                ", zip='" + zip + '\'' +
                ", country='" + country + '\'' +
                '}';
    }

    /**
     * Fields that are never set stay null; each setter returns the same builder, and every build
     * call creates a separate profile.
     */
    public static class Builder {
        private String gender;
        private String age;
        private String yearOfBirth;
        private String city;
        private String zip;
        private String country;

        public Builder() {
        }

        public UserProfile build() {
            return new UserProfile(this);
        }

        public Builder setAge(String age) {
            this.age = age;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setGender(String gender) {
            this.gender = gender;
            return this;
        }

        public Builder setYearOfBirth(String yearOfBirth) {
            this.yearOfBirth = yearOfBirth;
            return this;
        }

        public Builder setZip(String zip) {
            this.zip = zip;
            return this;
        }
    }
}
