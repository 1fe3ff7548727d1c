/*
 * Turns a list of app package names into clickable logo cards, one per entry. The list entries
 * drive the flow: onCreateViewHolder inflates a card, DeviceViewHolder caches its image and
 * CardView, and onBindViewHolder switches on the string at that position to pick a logo and attach
 * a click listener. A click either acts at once for a brand with one device kind, or opens a
 * transparent, dimmed chooser dialog whose icons each stand for one kind. Every path writes brand
 * and type into the host activity's fields and then passes those same two strings to
 * DeviceInstaller.installDevice, so the activity is state shared by every listener.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import unnamed.DeviceInstaller;

/**
 * Adapteur pour les devices suggérés
 */
public class SuggestedDevicesAdapter extends RecyclerView.Adapter<SuggestedDevicesAdapter.DeviceViewHolder> {
    /**
     * Package-name strings, one per card, in on-screen order. The constructor keeps the list it is
     * given without copying it. The list must not be null because getItemCount calls size() on it.
     * No element may be null because onBindViewHolder switches on each one.
     */
    private List<String> brands;
    /**
     * Host screen with two roles. It is the Context for every chooser dialog, and it holds the
     * public brand and type fields that each click overwrites before calling DeviceInstaller.
     */
    private PagerInstallDeviceActivity activity;

    /**
     * Constructeur de la classe
     */
    public SuggestedDevicesAdapter(PagerInstallDeviceActivity activity, ArrayList<String> brands){
        // The reference is stored as given. No method in this adapter adds to or removes from the
        // list afterwards.
        this.brands = brands;
        this.activity = activity;
    }

    /**
     * Gives one card per list entry, including entries the switch in onBindViewHolder does not
     * recognise. Example: five package names, one of them unknown, give five cards, four of which
     * get a logo and a listener.
     */
    @Override
    public int getItemCount() {
        return brands.size();
    }

    /**
     * Binding depends only on the string at position. Each recognised case sets a logo drawable
     * and replaces the card's click listener with one built for that brand. The listeners capture
     * the adapter's activity field but not position, so what a card does is fixed until the holder
     * is bound again.
     */
    @Override
    public void onBindViewHolder(SuggestedDevicesAdapter.DeviceViewHolder holder, int position) {

        // A switch on a String matches through hashCode and then equals, so matching is exact and
        // case-sensitive. A null element throws NullPointerException at this point.
        switch (brands.get(position)) {
            // Brands with a single device kind, like this one, act directly on click with no
            // chooser dialog.
            case "com.ecobee.athenamobile":
                holder.image.setImageResource(R.drawable.logocard_ecobee);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields are written before the call, so the activity already holds
                        // the chosen pair when installDevice runs. The same values are also passed
                        // as arguments, with type first and brand second.
                        activity.brand = "Ecobee";
                        activity.type = "Thermostat";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // Mapped to brand Amazon and type Speaker. The Google case further down uses the same
            // type, so only the brand string tells the two apart.
            case "com.amazon.dee.app":
                holder.image.setImageResource(R.drawable.logocard_amazonecho);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Amazon";
                        activity.type = "Speaker";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // Belkin offers five kinds, so the click opens a chooser instead of acting. A new
            // Dialog is built on every click, and nothing from an earlier chooser is reused.
            case "com.belkin.wemoandroid":
                holder.image.setImageResource(R.drawable.logocard_wemo);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This final local is the only reference to the dialog. The icon listeners
                        // below capture it so that each of them can dismiss it.
                        final Dialog dialog = new Dialog(activity);
                        // A transparent window background removes the default dialog frame colour,
                        // so only the layout's own shapes show.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        Window window = dialog.getWindow();
                        // The dim factor is written on the window's current attributes object. It
                        // runs from 0, leaving the screen behind unchanged, to 1, turning it fully
                        // black. A value of 0.7 darkens it strongly while keeping it faintly
                        // visible.
                        window.getAttributes().dimAmount=0.7f;
                        // Copying those attributes into a new LayoutParams and passing them to
                        // setAttributes makes the window apply the changed dim value. Editing the
                        // returned object alone does not notify the window.
                        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                        wlp.copyFrom(window.getAttributes());
                        window.setAttributes(wlp);

                        // setContentView must come before the findViewById calls, because the
                        // icons exist in the dialog only once this layout is inflated. show runs
                        // first here, but the lookups still succeed because the content is already
                        // set.
                        dialog.setContentView(R.layout.custom_choose_belkin_devices);
                        dialog.show();

                        // Each of these ids must exist in custom_choose_belkin_devices. A missing
                        // id makes findViewById return null, and the matching setOnClickListener
                        // call below then throws NullPointerException.
                        final ImageView camera = (ImageView) dialog.findViewById(R.id.camera);
                        final ImageView light = (ImageView) dialog.findViewById(R.id.light);
                        final ImageView plug = (ImageView) dialog.findViewById(R.id.plug);
                        final ImageView switchh = (ImageView) dialog.findViewById(R.id.switchh);
                        final ImageView sensor = (ImageView) dialog.findViewById(R.id.sensor);

                        camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chooser is dismissed first, so it is closed before the
                                // activity fields are written and installDevice is called.
                                dialog.dismiss();
                                activity.brand = "Belkin";
                                activity.type = "Camera";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        light.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Belkin";
                                activity.type = "Light";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        plug.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Belkin";
                                activity.type = "Plug";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        switchh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Belkin";
                                activity.type = "Switch";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        sensor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Belkin";
                                // Type strings are passed exactly as written, spaces and capitals
                                // included, so "Motion Sensor" reaches installDevice with its
                                // space.
                                activity.type = "Motion Sensor";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });
                    }
                });
                break;

            // Insteon's chooser has two icons: camera, and the icon with id other.
            case "com.insteon.insteon3":
                holder.image.setImageResource(R.drawable.logocard_insteon);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is set up the same way as for Belkin: a transparent
                        // background and 0.7 dim are applied, then setContentView, then show, only
                        // with the Insteon layout.
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        Window window = dialog.getWindow();
                        window.getAttributes().dimAmount=0.7f;
                        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                        wlp.copyFrom(window.getAttributes());
                        window.setAttributes(wlp);

                        dialog.setContentView(R.layout.custom_choose_insteon_devices);
                        dialog.show();

                        final ImageView camera = (ImageView) dialog.findViewById(R.id.camera);
                        final ImageView other = (ImageView) dialog.findViewById(R.id.other);

                        camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Insteon";
                                activity.type = "Camera";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        // The icon looked up under the id other is the one that records type Hub.
                        other.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Insteon";
                                activity.type = "Hub";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });
                    }
                });
                break;

            // Iotty acts directly, recording type Switch. Belkin and TPLink can also record
            // Switch, but only through their choosers.
            case "com.dynamicait.iotty":
                holder.image.setImageResource(R.drawable.logocard_iotty);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Iotty";
                        activity.type = "Switch";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // Fibaro records type Hub. So do SmartThings, Energenie and Wink below, and each of
            // them differs only in its brand string.
            case "com.fibaro":
                holder.image.setImageResource(R.drawable.logocard_fibaro);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Fibaro";
                        activity.type = "Hub";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // The package matched here is mapped to brand Google and type Speaker.
            case "com.google.android.apps.chromecast.app":
                holder.image.setImageResource(R.drawable.logocard_googlehome);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Google";
                        activity.type = "Speaker";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // Honeywell's chooser offers two kinds, thermostat and flood sensor. The package in
            // the next case gets a separate card with its own brand string.
            case "com.honeywell.android.lyric":
                holder.image.setImageResource(R.drawable.logocard_honeywell);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        Window window = dialog.getWindow();
                        window.getAttributes().dimAmount=0.7f;
                        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                        wlp.copyFrom(window.getAttributes());
                        window.setAttributes(wlp);

                        dialog.setContentView(R.layout.custom_choose_honeywell_devices);
                        dialog.show();

                        // Only two ids, thermostat and flood, are looked up here, so
                        // custom_choose_honeywell_devices needs only those two.
                        final ImageView thermostat = (ImageView) dialog.findViewById(R.id.thermostat);
                        final ImageView flood = (ImageView) dialog.findViewById(R.id.flood);

                        thermostat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Honeywell";
                                activity.type = "Thermostat";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        flood.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Honeywell";
                                activity.type = "Flood Sensor";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });
                    }
                });
                break;

            // This package records brand HoneywellTCC, not Honeywell, and installs type Thermostat
            // directly. installDevice therefore receives different brand values for the two
            // Honeywell packages.
            case "com.honeywell.totalconnectcomforteurope":
                holder.image.setImageResource(R.drawable.logocard_honeywelltcc);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "HoneywellTCC";
                        activity.type = "Thermostat";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // Flic records type Controller, and no other case uses that type.
            case "io.flic.app":
                holder.image.setImageResource(R.drawable.logocard_flic);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Flic";
                        activity.type = "Controller";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // Myfox records type Home Alarm, with a space, passed as written.
            case "com.myfox.android.mss":
                holder.image.setImageResource(R.drawable.logocard_myfox);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Myfox";
                        activity.type = "Home Alarm";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // Lifx and Philips, below, both record type Light directly. Belkin and TPLink record
            // Light only through their choosers.
            case "com.lifx.lifx":
                holder.image.setImageResource(R.drawable.logocard_lifx);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Lifx";
                        activity.type = "Light";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // Musaic and Sonos, further down, both record type Music Player, so the brand string
            // is what separates them.
            case "com.musaic.musaiccontrol":
                holder.image.setImageResource(R.drawable.logocard_musaic);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Musaic";
                        activity.type = "Music Player";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            case "com.philips.lighting.hue":
                holder.image.setImageResource(R.drawable.logocard_philips);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Philips";
                        activity.type = "Light";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            case "com.smartthings.android":
                holder.image.setImageResource(R.drawable.logocard_smartthings);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "SmartThings";
                        activity.type = "Hub";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // Ring records type Doorbell, and no other case uses that type.
            case "com.ringapp":
                holder.image.setImageResource(R.drawable.logocard_ring);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Ring";
                        activity.type = "Doorbell";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            case "energenie.mihome":
                holder.image.setImageResource(R.drawable.logocard_energenie);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Energenie";
                        activity.type = "Hub";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            case "com.quirky.android.wink.wink":
                holder.image.setImageResource(R.drawable.logocard_wink);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Wink";
                        activity.type = "Hub";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // GreenIQ records type Sprinkler, and no other case uses that type.
            case "com.greeniq":
                holder.image.setImageResource(R.drawable.logocard_greeniq);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "GreenIQ";
                        activity.type = "Sprinkler";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            case "com.sonos.acr":
                holder.image.setImageResource(R.drawable.logocard_sonos);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Sonos";
                        activity.type = "Music Player";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // TPLink's chooser uses the ids light, plug and switchh, the same ids the Belkin
            // layout uses. They are looked up in custom_choose_tplink_devices instead, so each
            // layout must define its own copies.
            case "com.tplink.kasa_android":
                holder.image.setImageResource(R.drawable.logocard_tplink);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        Window window = dialog.getWindow();
                        window.getAttributes().dimAmount=0.7f;
                        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                        wlp.copyFrom(window.getAttributes());
                        window.setAttributes(wlp);

                        dialog.setContentView(R.layout.custom_choose_tplink_devices);
                        dialog.show();

                        final ImageView light = (ImageView) dialog.findViewById(R.id.light);
                        final ImageView plug = (ImageView) dialog.findViewById(R.id.plug);
                        final ImageView switchh = (ImageView) dialog.findViewById(R.id.switchh);

                        light.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "TPLink";
                                activity.type = "Light";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        plug.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "TPLink";
                                activity.type = "Plug";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        switchh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "TPLink";
                                activity.type = "Switch";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });
                    }
                });
                break;

            // Wifiplug records type Plug directly, unlike Belkin and TPLink, which reach Plug
            // through a chooser.
            case "com.wifi.ezplug":
                holder.image.setImageResource(R.drawable.logocard_wifiplug);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.brand = "Wifiplug";
                        activity.type = "Plug";
                        DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                    }
                });
                break;

            // Nest's chooser offers camera, smoke alarm and thermostat.
            case "com.nest.android":
                holder.image.setImageResource(R.drawable.logocard_nest);
                // This assignment runs when the card is bound, before any click, so binding a Nest
                // card already sets activity.brand. Each Nest choice below writes it again before
                // calling installDevice.
                activity.brand = "Nest";
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        Window window = dialog.getWindow();
                        window.getAttributes().dimAmount=0.7f;
                        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                        wlp.copyFrom(window.getAttributes());
                        window.setAttributes(wlp);

                        dialog.setContentView(R.layout.custom_choose_nest_devices);
                        dialog.show();

                        final ImageView camera = (ImageView) dialog.findViewById(R.id.camera);
                        // The id here is smokealarm, all lower case, while the local is named
                        // smokeAlarm.
                        final ImageView smokeAlarm = (ImageView) dialog.findViewById(R.id.smokealarm);
                        final ImageView thermostat = (ImageView) dialog.findViewById(R.id.thermostat);


                        camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Nest";
                                activity.type = "Camera";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        smokeAlarm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Nest";
                                activity.type = "Smoke Alarm";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        thermostat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Nest";
                                activity.type = "Thermostat";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });
                    }
                });
                break;

            // Three Netatmo package names fall through to the same card body. If the list holds
            // two of them, two identical Netatmo cards appear, and both open the same chooser.
            case "com.netatmo.camera":
            case "com.netatmo.netatmo":
            case "com.netatmo.thermostat":
                holder.image.setImageResource(R.drawable.logocard_netatmo);
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        Window window = dialog.getWindow();
                        window.getAttributes().dimAmount=0.7f;
                        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                        wlp.copyFrom(window.getAttributes());
                        window.setAttributes(wlp);

                        dialog.setContentView(R.layout.custom_choose_netatmo_devices);
                        dialog.show();

                        final ImageView camera = (ImageView) dialog.findViewById(R.id.camera);
                        // The id here is airmonitor, all lower case, and the choice records type
                        // Air Monitor.
                        final ImageView airMonitor = (ImageView) dialog.findViewById(R.id.airmonitor);
                        final ImageView thermostat = (ImageView) dialog.findViewById(R.id.thermostat);


                        camera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Netatmo";
                                activity.type = "Camera";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        airMonitor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Netatmo";
                                activity.type = "Air Monitor";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });

                        thermostat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                activity.brand = "Netatmo";
                                activity.type = "Thermostat";
                                DeviceInstaller.installDevice(activity, activity.type, activity.brand);
                            }
                        });
                    }
                });
                break;

            // An unrecognised package string sets neither image nor listener on the holder.
            default:
                break;
        }
    }

    /**
     * The view type argument is not used, and every card inflates suggested_device_item.
     */
    @Override
    public SuggestedDevicesAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Inflating with the parent and attachToRoot false gives the card layout params suited to
        // the RecyclerView without adding it. RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.suggested_device_item, viewGroup, false);
        return new DeviceViewHolder(v);
    }

    /**
     * Classe pour supporter les vues de l'adapteur
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        /**
         * The logo slot that onBindViewHolder fills. It is private, but the outer adapter can
         * still reach it because DeviceViewHolder is nested in it.
         */
        private ImageView image;
        /**
         * The whole card carries the click listener, so a tap anywhere on it triggers the brand's
         * action.
         */
        private CardView allLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder, so each bind only sets the image and
            // listener without searching the view tree. Both ids must exist in
            // suggested_device_item. Otherwise the fields stay null and binding a recognised card
            // throws NullPointerException.
            image = (ImageView) itemView.findViewById(R.id.image);
            allLayout = (CardView) itemView.findViewById(R.id.allLayout);
        }
    }
}
