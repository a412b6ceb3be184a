/*
 * Creates empty instances of the API's response and data types from the interface a caller names.
 * A caller passes an interface Class to getInstance, which matches it exactly against a fixed
 * chain of known interfaces, picks the corresponding implementation class and builds a new object
 * through its no-argument constructor. Nothing is cached, so each call yields a fresh, unpopulated
 * object that the caller casts to the requested interface and fills through its setters. Unknown
 * classes and construction failures both surface as IllegalArgumentException.
 */
package com.jalrevik.control.api.common.type;

import com.jalrevik.control.api.common.type.impl.APIResponseImpl;
import com.jalrevik.control.api.common.type.impl.AnnounceResponseImpl;
import com.jalrevik.control.api.common.type.impl.AudioImpl;
import com.jalrevik.control.api.common.type.impl.ChannelMetadataImpl;
import com.jalrevik.control.api.common.type.impl.ChannelsImpl;
import com.jalrevik.control.api.common.type.impl.ChannelsResponseImpl;
import com.jalrevik.control.api.common.type.impl.CurrentShiftImpl;
import com.jalrevik.control.api.common.type.impl.DeviceCapabilitiesImpl;
import com.jalrevik.control.api.common.type.impl.DeviceImpl;
import com.jalrevik.control.api.common.type.impl.DeviceReponseImpl;
import com.jalrevik.control.api.common.type.impl.DomainImpl;
import com.jalrevik.control.api.common.type.impl.EventImpl;
import com.jalrevik.control.api.common.type.impl.FolderImpl;
import com.jalrevik.control.api.common.type.impl.GenericContainerImpl;
import com.jalrevik.control.api.common.type.impl.IconImpl;
import com.jalrevik.control.api.common.type.impl.IsRegisteredResponseImpl;
import com.jalrevik.control.api.common.type.impl.MediaInfoImpl;
import com.jalrevik.control.api.common.type.impl.NodeImpl;
import com.jalrevik.control.api.common.type.impl.NodeResponseImpl;
import com.jalrevik.control.api.common.type.impl.PagingResponseImpl;
import com.jalrevik.control.api.common.type.impl.PhotoImpl;
import com.jalrevik.control.api.common.type.impl.PlayerEventImpl;
import com.jalrevik.control.api.common.type.impl.PlayingResponseImpl;
import com.jalrevik.control.api.common.type.impl.PositionInfoImpl;
import com.jalrevik.control.api.common.type.impl.ResourceImpl;
import com.jalrevik.control.api.common.type.impl.SearchCapabilitiesImpl;
import com.jalrevik.control.api.common.type.impl.ServiceImpl;
import com.jalrevik.control.api.common.type.impl.ShiftingImpl;
import com.jalrevik.control.api.common.type.impl.ShiftingResponseImpl;
import com.jalrevik.control.api.common.type.impl.JalrevikDeviceResponseImpl;
import com.jalrevik.control.api.common.type.impl.JalrevikStateResponseImpl;
import com.jalrevik.control.api.common.type.impl.SortCapabilitiesImpl;
import com.jalrevik.control.api.common.type.impl.StreamingRequestImpl;
import com.jalrevik.control.api.common.type.impl.SystemLogsResponseImpl;
import com.jalrevik.control.api.common.type.impl.SystemStateResponseImpl;
import com.jalrevik.control.api.common.type.impl.TargetPlaceImpl;
import com.jalrevik.control.api.common.type.impl.TransportStateImpl;
import com.jalrevik.control.api.common.type.impl.UserDomainResponseImpl;
import com.jalrevik.control.api.common.type.impl.UserImpl;
import com.jalrevik.control.api.common.type.impl.UserResponseImpl;
import com.jalrevik.control.api.common.type.impl.VideoImpl;
import com.jalrevik.control.api.common.type.impl.VolumeInfoImpl;

/**
 * Holds only a static method and no fields, so it needs no instance and concurrent calls share no
 * state here.
 */
public class TypeFactory {
    /**
     * Returns a new implementation object typed as Object, so callers must cast it; for example
     * getInstance(Video.class) reaches the VideoImpl branch and returns a new VideoImpl, which the
     * caller treats as a Video. The parameter is a raw Class, so the compiler does not tie the
     * return value to the requested type.
     */
    public static Object getInstance(Class objClass) {
        // Without this check the first objClass.equals call would throw NullPointerException
        // instead of an IllegalArgumentException with a message.
        if (objClass == null) {
            throw new IllegalArgumentException("You must specify a class");
        }
        // Exactly one branch below assigns impl and the final else throws, so impl is always set
        // before newInstance uses it.
        Class impl;
        // Each branch compares Class objects with equals, which is an exact match: an
        // implementation class such as DeviceImpl.class, or a subtype or supertype of a listed
        // interface, matches no branch and ends in the exception below. Because matching is exact,
        // the order of the branches does not change the result.
        if (objClass.equals(Device.class)) {
            impl = DeviceImpl.class;
        } else if (objClass.equals(Icon.class)) {
            impl = IconImpl.class;
        } else if (objClass.equals(DeviceResponse.class)) {
            impl = DeviceReponseImpl.class;
        } else if (objClass.equals(APIResponse.class)) {
            impl = APIResponseImpl.class;
        } else if (objClass.equals(Folder.class)) {
            impl = FolderImpl.class;
        } else if (objClass.equals(Resource.class)) {
            impl = ResourceImpl.class;
        } else if (objClass.equals(Node.class)) {
            impl = NodeImpl.class;
        } else if (objClass.equals(Audio.class)) {
            impl = AudioImpl.class;
        } else if (objClass.equals(Photo.class)) {
            impl = PhotoImpl.class;
        } else if (objClass.equals(Video.class)) {
            impl = VideoImpl.class;
        } else if (objClass.equals(NodeResponse.class)) {
            impl = NodeResponseImpl.class;
        } else if (objClass.equals(PagingResponse.class)) {
            impl = PagingResponseImpl.class;
        } else if (objClass.equals(UserResponse.class)) {
            impl = UserResponseImpl.class;
        } else if (objClass.equals(User.class)) {
            impl = UserImpl.class;
        } else if (objClass.equals(Shifting.class)) {
            impl = ShiftingImpl.class;
        } else if (objClass.equals(JalrevikDeviceResponse.class)) {
            impl = JalrevikDeviceResponseImpl.class;
        } else if (objClass.equals(ShiftingResponse.class)) {
            impl = ShiftingResponseImpl.class;
        } else if (objClass.equals(Channels.class)) {
            impl = ChannelsImpl.class;
        } else if (objClass.equals(ChannelsResponse.class)) {
            impl = ChannelsResponseImpl.class;
        } else if (objClass.equals(CurrentShift.class)) {
            impl = CurrentShiftImpl.class;
        } else if (objClass.equals(Domain.class)) {
            impl = DomainImpl.class;
        } else if (objClass.equals(TargetPlace.class)) {
            impl = TargetPlaceImpl.class;
        } else if (objClass.equals(ChannelMetadata.class)) {
            impl = ChannelMetadataImpl.class;
        } else if (objClass.equals(PositionInfo.class)) {
            impl = PositionInfoImpl.class;
        } else if (objClass.equals(PlayingResponse.class)) {
            impl = PlayingResponseImpl.class;
        } else if (objClass.equals(VolumeInfo.class)) {
            impl = VolumeInfoImpl.class;
        } else if (objClass.equals(SearchCapabilities.class)) {
            impl = SearchCapabilitiesImpl.class;
        } else if (objClass.equals(SortCapabilities.class)) {
            impl = SortCapabilitiesImpl.class;
        } else if (objClass.equals(DeviceCapabilities.class)) {
            impl = DeviceCapabilitiesImpl.class;
        } else if (objClass.equals(PlayerEvent.class)) {
            impl = PlayerEventImpl.class;
        } else if (objClass.equals(Event.class)) {
            impl = EventImpl.class;
        } else if (objClass.equals(AnnounceResponse.class)) {
            impl = AnnounceResponseImpl.class;
        } else if (objClass.equals(SystemStateResponse.class)) {
            impl = SystemStateResponseImpl.class;
        } else if (objClass.equals(JalrevikStateResponse.class)) {
            impl = JalrevikStateResponseImpl.class;
        } else if (objClass.equals(SystemLogsResponse.class)) {
            impl = SystemLogsResponseImpl.class;
        } else if (objClass.equals(Service.class)) {
            impl = ServiceImpl.class;
        } else if (objClass.equals(UserDomainResponse.class)) {
            impl = UserDomainResponseImpl.class;
        } else if (objClass.equals(IsRegisteredResponse.class)) {
            impl = IsRegisteredResponseImpl.class;
        } else if (objClass.equals(GenericContainer.class)) {
            impl = GenericContainerImpl.class;
        } else if (objClass.equals(MediaInfo.class)) {
            impl = MediaInfoImpl.class;
        } else if (objClass.equals(StreamingRequest.class)) {
            impl = StreamingRequestImpl.class;
        } else if (objClass.equals(TransportState.class)) {
            impl = TransportStateImpl.class;
        } else {
            throw new IllegalArgumentException("Unknown object class specified. Object specified: " + objClass.getName());
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor on the chosen class; a
            // missing or inaccessible constructor, an abstract class, or an exception thrown by
            // the constructor is caught below, while Errors are not Exceptions and pass through
            // unwrapped.
            return impl.newInstance();
        } catch (Exception e) {
            // Names the requested interface rather than the implementation class, and keeps the
            // original exception as the cause.
            throw new IllegalArgumentException("Error instansiating " + objClass.getName(), e);
        }
    }
}
