/*
 * A bean of fourteen optional channel fields, read from and written to XML by Simple XML, which
 * fills the annotated fields directly and names each element after its field. Because
 * strict=false, elements with no matching field are skipped on read. The getters and setters are
 * bare field access with no checks or copies, so a value set is exactly the value read back,
 * arrays included. toString, hashCode and equals all walk the same fields, and the two array
 * fields are compared and hashed by content, so two instances parsed from identical elements are
 * equal and hash alike.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.ChannelMetadata;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents the {@link ChannelMetadata} of a Booster Channel returned by the API
 */
@Root(name = "ChannelMetadata", strict = false)
public class ChannelMetadataImpl implements ChannelMetadata {

    private static final long serialVersionUID = 1L;

    /**
     * All elements are optional: absent strings and arrays stay null, an absent selected flag
     * stays false.
     */
    @Element(required = false)
    private String            boosterId;

    @Element(required = false)
    private String            boosterName;

    @Element(required = false)
    private String            boosterPassPhrase;

    @Element(required = false)
    private String            boosterUrl;

    /**
     * Read as a sequence of child elements into a String array. An absent element leaves null,
     * which is not the same as a zero-length array for equals and hashCode.
     */
    @ElementArray(required = false)
    private String[]          category;

    @Element(required = false)
    private String            configurationUrl;

    @Element(required = false)
    private String            description;

    @Element(required = false)
    private String            developerName;

    @Element(required = false)
    private String            imageUrl;

    /**
     * Handled like category: an array of child elements that stays null when absent and is
     * compared by content.
     */
    @ElementArray(required = false)
    private String[]          masterDomainIds;

    /**
     * Primitive boolean, so a missing element and an explicit false cannot be told apart after
     * parsing.
     */
    @Element(required = false)
    private boolean           selected;

    @Element(required = false)
    private String            selectedDomainId;

    /**
     * Kept as free text; no set of allowed values is checked anywhere here.
     */
    @Element(required = false)
    private String            status;

    @Element(required = false)
    private String            termsUrl;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getBoosterId()
     */
    public String getBoosterId() {
        return boosterId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setBoosterId(java.lang.String)
     */
    public void setBoosterId(String boosterId) {
        this.boosterId = boosterId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getBoosterName()
     */
    public String getBoosterName() {
        return boosterName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setBoosterName(java.lang.String)
     */
    public void setBoosterName(String boosterName) {
        this.boosterName = boosterName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getBoosterPassPhrase()
     */
    public String getBoosterPassPhrase() {
        return boosterPassPhrase;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setBoosterPassPhrase(java.lang.String)
     */
    public void setBoosterPassPhrase(String boosterPassPhrase) {
        this.boosterPassPhrase = boosterPassPhrase;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getBoosterUrl()
     */
    public String getBoosterUrl() {
        return boosterUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setBoosterUrl(java.lang.String)
     */
    public void setBoosterUrl(String boosterUrl) {
        this.boosterUrl = boosterUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getCategory()
     */
    public String[] getCategory() {
        // Returns the stored array itself, so writing into the returned array changes this object,
        // including what equals and hashCode then give.
        return category;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setCategory(java.lang.String[])
     */
    public void setCategory(String[] category) {
        // Stores the caller's array reference as is; later changes made by the caller through that
        // array show up here.
        this.category = category;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getConfigurationUrl()
     */
    public String getConfigurationUrl() {
        return configurationUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setConfigurationUrl(java.lang.String)
     */
    public void setConfigurationUrl(String configurationUrl) {
        this.configurationUrl = configurationUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getDescription()
     */
    public String getDescription() {
        return description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setDescription(java.lang.String)
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getDeveloperName()
     */
    public String getDeveloperName() {
        return developerName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setDeveloperName(java.lang.String)
     */
    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getImageUrl()
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setImageUrl(java.lang.String)
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getMasterDomainIds()
     */
    public String[] getMasterDomainIds() {
        // Hands out the same array instance, just as getCategory does.
        return masterDomainIds;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setMasterDomainIds(java.lang.String[])
     */
    public void setMasterDomainIds(String[] masterDomainIds) {
        // Keeps the reference without copying, so this object and the caller share the array.
        this.masterDomainIds = masterDomainIds;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#isSelected()
     */
    public boolean isSelected() {
        // Gives false when the element was absent as well as when it was false.
        return selected;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setSelected(boolean)
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getSelectedDomainId()
     */
    public String getSelectedDomainId() {
        return selectedDomainId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setSelectedDomainId(java.lang.String)
     */
    public void setSelectedDomainId(String selectedDomainId) {
        this.selectedDomainId = selectedDomainId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getStatus()
     */
    public String getStatus() {
        return status;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setStatus(java.lang.String)
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#getTermsUrl()
     */
    public String getTermsUrl() {
        return termsUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelMetadata#setTermsUrl(java.lang.String)
     */
    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Starts with the runtime simple class name, so a subclass prints its own name.
        StringBuilder builder = new StringBuilder();
        builder.append(this.getClass().getSimpleName());
        builder.append(" [boosterId=").append(boosterId);
        builder.append(", boosterName=").append(boosterName);
        builder.append(", boosterPassPhrase=").append(boosterPassPhrase);
        builder.append(", boosterUrl=").append(boosterUrl);
        // Arrays.toString prints the contents, for example "[music, news]", rather than an array
        // identity, and prints "null" for a null array.
        builder.append(", category=").append(Arrays.toString(category));
        builder.append(", configurationUrl=").append(configurationUrl);
        builder.append(", description=").append(description);
        builder.append(", developerName=").append(developerName);
        builder.append(", imageUrl=").append(imageUrl);
        // Printed the same way as category, so a null array shows as "null" and an empty one as
        // "[]".
        builder.append(", masterDomainIds=").append(Arrays.toString(masterDomainIds));
        builder.append(", selected=").append(selected);
        builder.append(", selectedDomainId=").append(selectedDomainId);
        builder.append(", status=").append(status);
        builder.append(", termsUrl=").append(termsUrl);
        builder.append("]");
        return builder.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain over every field that equals compares, in declaration
        // order, with each null String adding 0, so equal instances always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((boosterId == null) ? 0 : boosterId.hashCode());
        result = prime * result + ((boosterName == null) ? 0 : boosterName.hashCode());
        result = prime * result + ((boosterPassPhrase == null) ? 0 : boosterPassPhrase.hashCode());
        result = prime * result + ((boosterUrl == null) ? 0 : boosterUrl.hashCode());
        // Arrays.hashCode works over the elements: a null array gives 0 and an empty array gives
        // 1, so the two hash differently, just as Arrays.equals treats them as different.
        result = prime * result + Arrays.hashCode(category);
        result = prime * result + ((configurationUrl == null) ? 0 : configurationUrl.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((developerName == null) ? 0 : developerName.hashCode());
        result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
        // Element hashes feed the result, so changing one entry of a shared array changes the
        // hash.
        result = prime * result + Arrays.hashCode(masterDomainIds);
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false; an absent flag
        // therefore adds 1237.
        result = prime * result + (selected ? 1231 : 1237);
        result = prime * result + ((selectedDomainId == null) ? 0 : selectedDomainId.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((termsUrl == null) ? 0 : termsUrl.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test below would also reject null; this check just returns early for it.
        if (obj == null) {
            return false;
        }
        // instanceof lets subclass instances compare equal when all fields match.
        if (!(obj instanceof ChannelMetadataImpl)) {
            return false;
        }
        ChannelMetadataImpl other = (ChannelMetadataImpl)obj;
        // Each String field follows this null-then-equals pattern, so two nulls count as equal and
        // a null on this side never calls equals on null.
        if (boosterId == null) {
            if (other.boosterId != null) {
                return false;
            }
        } else if (!boosterId.equals(other.boosterId)) {
            return false;
        }
        if (boosterName == null) {
            if (other.boosterName != null) {
                return false;
            }
        } else if (!boosterName.equals(other.boosterName)) {
            return false;
        }
        if (boosterPassPhrase == null) {
            if (other.boosterPassPhrase != null) {
                return false;
            }
        } else if (!boosterPassPhrase.equals(other.boosterPassPhrase)) {
            return false;
        }
        if (boosterUrl == null) {
            if (other.boosterUrl != null) {
                return false;
            }
        } else if (!boosterUrl.equals(other.boosterUrl)) {
            return false;
        }
        // Arrays.equals treats two null arrays as equal and otherwise compares length and then
        // each element with equals, so null and a zero-length array differ.
        if (!Arrays.equals(category, other.category)) {
            return false;
        }
        if (configurationUrl == null) {
            if (other.configurationUrl != null) {
                return false;
            }
        } else if (!configurationUrl.equals(other.configurationUrl)) {
            return false;
        }
        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) {
            return false;
        }
        if (developerName == null) {
            if (other.developerName != null) {
                return false;
            }
        } else if (!developerName.equals(other.developerName)) {
            return false;
        }
        if (imageUrl == null) {
            if (other.imageUrl != null) {
                return false;
            }
        } else if (!imageUrl.equals(other.imageUrl)) {
            return false;
        }
        // Compared by content the same way as category.
        if (!Arrays.equals(masterDomainIds, other.masterDomainIds)) {
            return false;
        }
        // Primitive compare; an absent element on one side equals an explicit false on the other.
        if (selected != other.selected) {
            return false;
        }
        if (selectedDomainId == null) {
            if (other.selectedDomainId != null) {
                return false;
            }
        } else if (!selectedDomainId.equals(other.selectedDomainId)) {
            return false;
        }
        if (status == null) {
            if (other.status != null) {
                return false;
            }
        } else if (!status.equals(other.status)) {
            return false;
        }
        if (termsUrl == null) {
            if (other.termsUrl != null) {
                return false;
            }
        } else if (!termsUrl.equals(other.termsUrl)) {
            return false;
        }
        // Reached only when all fourteen fields match.
        return true;
    }

}
