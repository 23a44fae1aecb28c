/*
 * Builds a form at runtime for its subclasses. A subclass calls setFormId first, then addFormItem
 * once per item into a container, then addButton for the send button. Each addFormItem call builds
 * a labelled widget for the item, fills it from the values remembered for this form id, and
 * appends a FormObject pairing widget and item to result, in item order. After a send, clearForm
 * saves the remembered values and empties the rest. The photo buttons record the item, ImageView
 * and target URI in the selected fields before starting a picker, so result handling knows where
 * the photo belongs.
 */
package cz.nordevio.adamviewer.base;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.FormData;
import cz.nordevio.adamviewer.model.FormObject;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.Spinner;
import cz.nordevio.adamviewer.view.TextViewSecondary;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Base for the fragments with a form (tab form, client registration).
 * addFormItem builds a widget for each form item and puts it to result:
 * text, textarea, url, email, number - EditText; date, time - DropdownButton (date as dd.MM.yyyy);
 * select - Spinner; other item selection - RadioGroup; photo - ImageView with camera (2) and gallery (3) buttons.
 */
public abstract class BaseFormFragment extends BaseFragment {

    /**
     * Request codes the photo buttons pass to startActivityForResult; result handling tells camera
     * from gallery by them.
     */
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_GALLERY = 3;

    /**
     * One entry per item that got a widget, in the order addFormItem was called.
     */
    protected List<FormObject> result = new ArrayList<>();
    /**
     * These three fields describe the last photo button clicked and are overwritten on each click,
     * so only one photo request is tracked at a time.
     */
    protected ImageView selectedImageView;
    protected Uri selectedUri;
    protected Form.Item selectedItem;

    /**
     * Key of this form's remembered values; it must be set before addFormItem, because
     * restoreValue reads it, and stays -1 until then.
     */
    private int formId = -1;

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public void addFormItem(final Form.Item item, LinearLayout container) {
        Context c = getActivity();

        LinearLayout itemLayout = new LinearLayout(c);
        // In-line items put the label left of the widget; all other items stack the label above
        // it.
        if (item.getDisplay() == Form.Item.Display.in_line) {
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            itemLayout.setOrientation(LinearLayout.VERTICAL);
        }
        itemLayout.setPadding(0, getDpSize(4), 0, getDpSize(4));

        TextViewSecondary label = new TextViewSecondary(c);
        // Required items get " *" after the label.
        label.setText(item.getLabel() + (item.isRequired() ? " *" : ""));
        label.setPadding(0, 0, getDpSize(8), 0);
        itemLayout.addView(label);

        View widget = null;
        // A type outside this switch that is not an item selection gets only a label and no entry
        // in result.
        switch (item.getType().getHtmlType()) {
            case text:
            case textarea:
            case url:
            case email:
            case number:
                widget = createEditText(item);
                break;
            case date:
                widget = createDateButton();
                break;
            case time:
                widget = createTimeButton();
                break;
            case select:
                widget = createSpinner(item);
                break;
            case photo:
                widget = createPhoto(item);
                break;
            default:
                if (item.getType().isItemSelection()) {
                    widget = createRadioGroup(item);
                }
                break;
        }

        if (widget != null) {
            if (itemLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                // A width of 0 with weight 1 lets the widget take the width left beside the label.
                itemLayout.addView(widget, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            } else {
                itemLayout.addView(widget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // For photo items the stored object is the ImageView, the photo layout's first child,
            // so getValue and clearValue handle it as an image.
            FormObject formObject = new FormObject(item.getType().getHtmlType() == Form.Type.HtmlType.photo ? ((LinearLayout) widget).getChildAt(0) : widget, item);
            // Runs before the object joins result and needs formId to be set already.
            restoreValue(formObject);
            result.add(formObject);
        }

        container.addView(itemLayout);
    }

    public Button addButton(LinearLayout container) {
        Button button = new Button(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Full width with an 8 dp top margin; the caller sets the text and click handling on the
        // returned button.
        params.topMargin = getDpSize(8);
        container.addView(button, params);
        return button;
    }

    /**
     * After a successful send: remembers the values of the items marked "remember" (Pref.FORM_DATA)
     * and clears the other ones.
     */
    public void clearForm(int formId) {
        // A fresh Form holding only the ids and values of remembered items, added to the stored
        // FormData under formId.
        Form form = new Form();
        form.setId(formId);
        form.setItemList(new ArrayList<Form.Item>());

        for (FormObject o : result) {
            // Remembered items keep what is on screen; all other items are emptied.
            if (o.getItem().isRemember()) {
                Form.Item saved = new Form.Item();
                saved.setId(o.getItem().getId());
                saved.setValue(getValue(o));
                form.getItemList().add(saved);
            } else {
                clearValue(o);
            }
        }

        // The stored FormData is loaded first so other forms' saved values survive; if none is
        // stored, an empty one is started.
        FormData formData = (FormData) AppPreferences.getObjectPreferences(getActivity(), AppPreferences.Pref.FORM_DATA, FormData.class);
        if (formData == null) {
            formData = new FormData();
            formData.setForms(new ArrayList<Form>());
        }
        formData.addForm(form);
        AppPreferences.setObjectPreferences(getActivity(), AppPreferences.Pref.FORM_DATA, formData);
    }

    public Bitmap convertBitmapToCorrectOrientation(Bitmap bitmap, int degrees) {
        return Utils.convertBitmapToCorrectOrientation(bitmap, degrees);
    }

    private EditText createEditText(Form.Item item) {
        EditText editText = new EditText(getActivity());
        switch (item.getType().getHtmlType()) {
            case textarea:
                // Multi-line text with room for three lines.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setMinLines(3);
                break;
            case url:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case email:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case number:
                // TYPE_CLASS_NUMBER without flags accepts only unsigned whole numbers.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        return editText;
    }

    private DropdownButton createDateButton() {
        final DropdownButton button = new DropdownButton(getActivity());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at today's date.
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar date = Calendar.getInstance();
                        date.set(year, month, day);
                        // The date is kept only as button text in dd.MM.yyyy; the 5th of March
                        // gives "05.03." followed by the four-digit year.
                        button.setText(new SimpleDateFormat("dd.MM.yyyy").format(date.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return button;
    }

    private DropdownButton createTimeButton() {
        final DropdownButton button = new DropdownButton(getActivity());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // 24-hour time with minutes padded to two digits; hour 9 and minute 5 give
                        // "9:05".
                        button.setText(String.format("%d:%02d", hour, minute));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        });
        return button;
    }

    private Spinner createSpinner(Form.Item item) {
        Spinner spinner = new Spinner(getActivity());
        // Names follow the selection list order, so a spinner position is an index into that list.
        String[] names = new String[item.getSelectionList().size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = item.getSelectionList().get(i).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    private RadioGroup createRadioGroup(Form.Item item) {
        RadioGroup radioGroup = new RadioGroup(getActivity());
        // Buttons follow the selection list order; getValue and restoreValue depend on the child
        // index matching it.
        for (Form.Selection selection : item.getSelectionList()) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(selection.getName());
            radioButton.setTextColor(getColorSchema().getFontSecondary());
            radioGroup.addView(radioButton);
        }
        return radioGroup;
    }

    /**
     * Photo: the ImageView (first child, shown when a photo is picked) and the camera and gallery buttons.
     */
    private LinearLayout createPhoto(final Form.Item item) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        final ImageView imageView = new ImageView(getActivity());
        // Hidden until a photo is picked.
        imageView.setVisibility(View.GONE);
        layout.addView(imageView, new LinearLayout.LayoutParams(getDpSize(100), getDpSize(100)));

        ImageButton camera = new ImageButton(getActivity());
        camera.setImageResource(android.R.drawable.ic_menu_camera);
        camera.setBackgroundDrawable(getColorSchema().getButtonSelector());
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = item;
                selectedImageView = imageView;
                // Placed in the app's external pictures directory and named form_<item
                // id>_<current millis>.jpg, so repeated shots do not overwrite each other.
                File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "form_" + item.getId() + "_" + System.currentTimeMillis() + ".jpg");
                // Keeps the plain file URI of the target file even when the camera is given a
                // content URI.
                selectedUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // from Android 7 another app may be handed no file URI: the camera writes through a content URI of the file
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file) : selectedUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getDpSize(8);
        layout.addView(camera, params);

        ImageButton gallery = new ImageButton(getActivity());
        gallery.setImageResource(android.R.drawable.ic_menu_gallery);
        gallery.setBackgroundDrawable(getColorSchema().getButtonSelector());
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = item;
                selectedImageView = imageView;
                // ACTION_PICK names no output file; the URI of the picked image comes back with
                // the result.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
        // Both buttons share the same params, so each gets an 8 dp left margin.
        layout.addView(gallery, params);
        return layout;
    }

    /**
     * Returns the value clearForm saves: the text of a text view, the selected position of a
     * spinner, the checked child index of a radio group, and otherwise the item's own value, as
     * for photos.
     */
    private String getValue(FormObject o) {
        Object view = o.getObject();
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof Spinner) {
            return String.valueOf(((Spinner) view).getSelectedItemPosition());
        }
        if (view instanceof RadioGroup) {
            RadioGroup rg = (RadioGroup) view;
            // With nothing checked, the checked id is -1, findViewById finds no view and
            // indexOfChild returns -1, so "-1" is saved.
            return String.valueOf(rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId())));
        }
        return o.getItem().getValue();
    }

    private void clearValue(FormObject o) {
        Object view = o.getObject();
        // Empties each widget type the same way getValue reads it; a photo's ImageView is also
        // hidden.
        if (view instanceof TextView) {
            ((TextView) view).setText("");
        } else if (view instanceof Spinner) {
            ((Spinner) view).setSelection(0);
        } else if (view instanceof RadioGroup) {
            ((RadioGroup) view).clearCheck();
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
            ((ImageView) view).setVisibility(View.GONE);
            // A photo's value lives on the item, so it is reset there as well.
            o.getItem().setValue(null);
        }
    }

    /**
     * Puts the remembered value (Pref.FORM_DATA) of the item of the current form into its widget.
     */
    private void restoreValue(FormObject o) {
        // Only items marked remember are restored; all others start empty.
        if (!o.getItem().isRemember()) {
            return;
        }
        FormData formData = (FormData) AppPreferences.getObjectPreferences(getActivity(), AppPreferences.Pref.FORM_DATA, FormData.class);
        // If nothing is saved, or nothing is saved for this formId, the widget stays as built.
        if (formData == null || formData.getForm(formId) == null) {
            return;
        }
        for (Form.Item saved : formData.getForm(formId).getItemList()) {
            // Saved items are matched by id, and a saved null value is skipped.
            if (saved.getId() == o.getItem().getId() && saved.getValue() != null) {
                Object view = o.getObject();
                if (view instanceof TextView) {
                    ((TextView) view).setText(saved.getValue());
                } else if (view instanceof Spinner) {
                    ((Spinner) view).setSelection(Integer.parseInt(saved.getValue()));
                } else if (view instanceof RadioGroup) {
                    // Spinner and radio values are indexes written by getValue; -1 means no radio
                    // button was checked, so nothing is checked here.
                    int idx = Integer.parseInt(saved.getValue());
                    if (idx != -1) {
                        ((RadioGroup) view).check(((RadioGroup) view).getChildAt(idx).getId());
                    }
                }
            }
        }
    }
}
