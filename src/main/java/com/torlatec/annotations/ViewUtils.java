/*
 * Injection runs in one call per activity: first the @ContentView of the class nearest the runtime
 * class sets the layout, then every app class from the runtime class upward has its fields filled
 * and its handler methods wired. Views are found through findView, which caches them in one map
 * per call, keyed by a ViewInjectInfo of id and parent id, and shared by field and method
 * injection. Handlers run through invoke, which passes only as many arguments as the method
 * declares and rethrows the handler's own exceptions.
 */
package com.torlatec.annotations;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.PreferenceInject;
import com.torlatec.annotations.annotation.ResInject;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.annotations.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 注解注入: sets the @ContentView layout, fills @ViewInject, @ResInject and @PreferenceInject
 * fields and wires @OnClick and @OnRadioGroupCheckedChange methods. Members declared in
 * superclasses count too, up to the first class from the android. or java. packages.
 */
public class ViewUtils {

    /**
     * The layout is set before any field or method is handled because every lookup goes through
     * activity.findViewById, which finds nothing until a content view exists.
     */
    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); isApp(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                // The class nearest the runtime class wins; a @ContentView on a superclass is
                // ignored once one is found below it.
                break;
            }
        }
        // One cache for this call only, shared by the field loop and the method loop.
        Map<ViewInjectInfo, View> views = new HashMap<ViewInjectInfo, View>();
        // Subclass members are handled before superclass ones, and getDeclaredFields returns a
        // class's own fields only, so each class in the chain is scanned separately.
        for (Class<?> c = activity.getClass(); isApp(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                injectField(activity, field, views);
            }
            for (Method method : c.getDeclaredMethods()) {
                injectMethod(activity, method, views);
            }
        }
    }

    /**
     * Stops the walk at null (past Object) or at the first android. or java. class, so for an
     * activity extending android.app.Activity directly only that one class is scanned.
     */
    private static boolean isApp(Class<?> c) {
        return c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java.");
    }

    private static void injectField(Activity activity, Field field, Map<ViewInjectInfo, View> views) {
        Object value;
        ViewInject viewInject = field.getAnnotation(ViewInject.class);
        ResInject resInject = field.getAnnotation(ResInject.class);
        PreferenceInject preferenceInject = field.getAnnotation(PreferenceInject.class);
        // Only one annotation per field takes effect, checked in the order view, resource,
        // preference; @PreferenceInject on an activity that is not a PreferenceActivity is
        // skipped.
        if (viewInject != null) {
            value = findView(activity, viewInject.value(), viewInject.parentId(), views);
        } else if (resInject != null) {
            value = ResLoader.loadRes(resInject.type(), activity, resInject.id());
        } else if (preferenceInject != null && activity instanceof PreferenceActivity) {
            value = ((PreferenceActivity) activity).findPreference(preferenceInject.value());
        } else {
            return;
        }
        // A missing view, resource or preference leaves the field's current value as it is instead
        // of setting it to null.
        if (value == null) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(activity, value);
        } catch (IllegalAccessException e) {
            // Wrapped unchecked so inject needs no throws clause; one failing field stops the rest
            // of the injection.
            throw new RuntimeException(e);
        }
    }

    private static void injectMethod(final Activity activity, final Method method, Map<ViewInjectInfo, View> views) {
        OnClick onClick = method.getAnnotation(OnClick.class);
        OnRadioGroupCheckedChange onChange = method.getAnnotation(OnRadioGroupCheckedChange.class);
        if (onClick == null && onChange == null) {
            return;
        }
        // Made accessible here so private handlers can be called; the listeners below capture this
        // same Method object.
        method.setAccessible(true);
        if (onClick != null) {
            for (int id : onClick.value()) {
                // Handler views are always looked up at top level (parent id 0); an id that is not
                // found gets no listener and raises no error.
                View view = findView(activity, id, 0, views);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            invoke(activity, method, v);
                        }
                    });
                }
            }
        }
        if (onChange != null) {
            for (int id : onChange.value()) {
                View view = findView(activity, id, 0, views);
                // instanceof is false for null too, so a missing view or one that is not a
                // RadioGroup is skipped.
                if (view instanceof RadioGroup) {
                    ((RadioGroup) view).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            invoke(activity, method, group, checkedId);
                        }
                    });
                }
            }
        }
    }

    /** The view with ID, or with parentId != 0 the view with ID inside the view parentId; cached. */
    private static View findView(Activity activity, int id, int parentId, Map<ViewInjectInfo, View> views) {
        // A new key for every call, so a cache hit depends on ViewInjectInfo's equality over value
        // and parentId.
        ViewInjectInfo info = new ViewInjectInfo();
        info.value = id;
        info.parentId = parentId;
        View view = views.get(info);
        if (view == null) {
            // The parent is itself resolved at top level through the cache; if it is missing, the
            // child is null without any further lookup.
            View parent = parentId == 0 ? null : findView(activity, parentId, 0, views);
            view = parentId == 0 ? activity.findViewById(id) : parent == null ? null : parent.findViewById(id);
            // Only found views are stored, so an id missing now is searched again on the next
            // request.
            if (view != null) {
                views.put(info, view);
            }
        }
        return view;
    }

    /** Calls the method with as many of ARGS as it declares parameters (a click handler may take none). */
    private static void invoke(Activity activity, Method method, Object... args) {
        // For a click handler declaring no parameters this is an empty array; one declaring (View)
        // receives the clicked view, and a checked-change handler declaring two receives the group
        // and the checked id.
        Object[] used = new Object[method.getParameterTypes().length];
        System.arraycopy(args, 0, used, 0, used.length);
        try {
            method.invoke(activity, used);
        } catch (InvocationTargetException e) {
            // Unwraps the handler's own exception: Errors and RuntimeExceptions are rethrown
            // unchanged, checked exceptions wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
